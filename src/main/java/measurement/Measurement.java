/*
 * Holds a minimum, a maximum and a total reading, together with an optional photo as raw bytes.
 */
package measurement;

public class Measurement {

    private Double minimum;
    private Double maximum;
    private Double total;
    private byte[] photo;

    /**
     * The boxed fields start at 0.0, so the getters return a number rather than null until a
     * setter passes null.
     */
    public Measurement() {
        this.minimum = 0.0;
        this.maximum = 0.0;
        this.total = 0.0;
    }

    public Double getMinimum() {
        return minimum;
    }

    public void setMinimum(Double minimum) {
        this.minimum = minimum;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public Double getMaximum() {
        return maximum;
    }

    public void setMaximum(Double maximum) {
        this.maximum = maximum;
    }

    public Double getTotal() {
        return total;
    }
}
