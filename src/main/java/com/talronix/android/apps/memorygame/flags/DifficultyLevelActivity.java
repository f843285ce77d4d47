package com.talronix.android.apps.memorygame.flags;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import display.WindowHelper;

import java.util.UUID;

/**
 * Offers the boards that the chosen region can fill and starts the first level of a new game.
 */
public class DifficultyLevelActivity extends Activity {

    /** The boards GameActivity knows, from beginner 3x2 up to master 8x5 */
    private static final String[] DIFFICULTIES = { "beginner", "easy", "medium", "hard", "hardest", "master" };

    /** The flag pairs each board needs, in the order of DIFFICULTIES */
    private static final int[] PAIRS = { 3, 6, 10, 12, 16, 20 };

    /** The buttons of the boards, in the order of DIFFICULTIES */
    private static final int[] BUTTONS = { R.id.beginner, R.id.easy, R.id.medium, R.id.hard, R.id.hardest, R.id.master };

    private String theme;

    // The number of flags GameActivity loads for each region; "all" holds them all.
    private static int flagCount(String theme) {
        switch (theme) {
            case "america":
                return 35;
            case "europe":
                return 44;
            case "africa":
                return 54;
            case "asia":
                return 48;
            case "oceania":
                return 14;
            default:
                return 195;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_difficulty_level);
        WindowHelper.refresh(getWindow());
        WindowHelper.setUp(getWindow());
        theme = getIntent().getStringExtra("theme");
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/maiandra.ttf");
        ((TextView) findViewById(R.id.title)).setTypeface(typeface);
        for (int i = 0; i < DIFFICULTIES.length; i++) {
            Button button = findViewById(BUTTONS[i]);
            String difficulty = DIFFICULTIES[i];
            button.setTypeface(typeface);
            // A board needing more pairs than the region has flags is not offered.
            button.setVisibility(PAIRS[i] <= flagCount(theme) ? View.VISIBLE : View.GONE);
            button.setOnClickListener(view -> startGame(difficulty));
        }
    }

    private void startGame(String difficulty) {
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("callerActivity", "difficultyLevelActivity");
        intent.putExtra("theme", theme);
        intent.putExtra("difficulty", difficulty);
        intent.putExtra("level", 1);
        intent.putExtra("score", 0);
        intent.putExtra("gameId", UUID.randomUUID().toString());
        startActivity(intent);
    }
}
