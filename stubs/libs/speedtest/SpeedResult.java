/* Stand-in for the speed-test library's progress model (SpeedResult): how far the download is and
   how fast it runs. */
package speedtest;

public class SpeedResult {

    /** Share of the download done, 0 to 100; exactly 100 once it is finished. */
    public float percent;

    /** Average download rate so far, in bits per second. */
    public Double speed;

    public SpeedResult(float percent, double speed) {
        this.percent = percent;
        this.speed = speed;
    }
}
