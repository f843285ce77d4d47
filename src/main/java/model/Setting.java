package model;

/**
 * A row of the settings table.
 */
public class Setting {

    /** The setting id */
    private Integer id;

    /** The setting key */
    private String key;

    /** The setting value */
    private Integer value;

    /** The display position of the setting */
    private Integer position;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
