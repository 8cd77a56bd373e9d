package unnamed;

/**
 * A slice of a video, start and end in milliseconds.
 */
public class TrimRange {

    private int start;
    private int end;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * Negative when end is below start, since the setters keep no order.
     */
    public int getDuration() {
        return end - start;
    }
}
