package app.net;

public final class GroupHolder {
    public final EndTimeSetListener group;

    public GroupHolder(EndTimeSetListener group) {
        this.group = group;
    }
}
