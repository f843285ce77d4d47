package model;

/**
 * A row of the wildcards table.
 */
public class Wildcard {

    /** The wildcard id */
    private Integer id;

    /** The wildcard key */
    private String key;

    /** The wildcard value */
    private Integer value;

    /** The display position of the wildcard */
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
