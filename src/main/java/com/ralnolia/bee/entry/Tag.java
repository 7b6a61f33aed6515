package com.ralnolia.bee.entry;

/**
 * One choice in a tag list: an id or a data object, a title (may hold HTML), a description, and
 * whether it is enabled and selected.
 */
public class Tag {
    private String id;
    private String title;
    private String description;
    private Object data;
    private boolean enable = true;
    private boolean select;

    public Tag(String id, String title, String description, boolean select) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.select = select;
    }

    public Tag(String title, Object data, boolean enable, boolean select) {
        this.title = title;
        this.data = data;
        this.enable = enable;
        this.select = select;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Object getData() {
        return data;
    }

    public boolean getEnable() {
        return enable;
    }

    public boolean getSelect() {
        return select;
    }
}
