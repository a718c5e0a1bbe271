package lansavan.cd.sdk.vibrator;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Plays short vibration pulses on the device's vibrator.
 */
public class VibratorCenter {

    /**
     * Plays pulseCount pulses of pulseMillis at the given strength, each followed by pauseMillis
     * of stillness, starting at once and not repeating. The strength is an amplitude from 1 to
     * 255 (higher values are capped); devices without amplitude control vibrate at their fixed
     * strength.
     */
    public void makeVibrator(Context context, int pulseMillis, int strength, int pulseCount, int pauseMillis) {
        // Pattern layout: a leading 0 ms wait, then on/off pairs.
        long[] timings = new long[1 + pulseCount * 2];
        int[] amplitudes = new int[timings.length];
        for (int i = 0; i < pulseCount; i++) {
            timings[1 + i * 2] = pulseMillis;
            amplitudes[1 + i * 2] = Math.min(strength, VibrationEffect.MAX_AMPLITUDE);
            timings[2 + i * 2] = pauseMillis;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1));
        } else {
            vibrator.vibrate(timings, -1);
        }
    }
}
