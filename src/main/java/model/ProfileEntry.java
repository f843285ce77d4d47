package model;

/**
 * A row of the properties table, such as the player's date of birth.
 */
public class ProfileEntry {

    /** The property id */
    private String id;

    /** The property value */
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
