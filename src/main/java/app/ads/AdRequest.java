package app.ads;

/**
 * An ad request as AdRequestFactory builds it: the constructors set the level and size, the
 * primary setters the active flag and the level, the secondary setters the visible flag and the
 * size. A request built with a salt is enabled.
 */
public final class AdRequest {
    private final boolean enabled;
    private int level;
    private int size;
    private boolean active;
    private boolean visible;

    public AdRequest(int level, int size, String salt) {
        this.level = level;
        this.size = size;
        this.enabled = salt != null;
    }

    public AdRequest(int level, int size) {
        this.level = level;
        this.size = size;
        this.enabled = false;
    }

    public void setPrimary(boolean primary) {
        this.active = primary;
    }

    public void setPrimaryValue(int value) {
        this.level = value;
    }

    public void setSecondary(boolean secondary) {
        this.visible = secondary;
    }

    public void setSecondaryValue(int value) {
        this.size = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLevel() {
        return level;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getSize() {
        return size;
    }
}
