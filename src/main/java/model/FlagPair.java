package model;

/**
 * The flag drawable and the country name string of one country.
 */
public class FlagPair {

    /** The drawable resource of the flag */
    private final Integer flagRes;

    /** The string resource of the country name */
    private final Integer nameRes;

    public FlagPair(Integer flagRes, Integer nameRes) {
        this.flagRes = flagRes;
        this.nameRes = nameRes;
    }

    public Integer getFlagRes() {
        return flagRes;
    }

    public Integer getNameRes() {
        return nameRes;
    }
}
