// Small working replacement of the RxFFmpeg library, which is not served here: runs a command
// with Debian's ffmpeg program and reports progress (percent and time in ms), the finish, or
// ffmpeg's last message as the error, on the main thread.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    private static long millis(Matcher m) {
        return (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Double.parseDouble(m.group(3))) * 1000);
    }

    /**
     * Unlike the library, whose callers start the array with "ffmpeg" itself, this stub prepends
     * "ffmpeg" and "-nostdin". Commands given here therefore begin at the first option.
     */
    public Flowable<long[]> runCommandRxJava(final String[] command) {
        final Handler main = new Handler(Looper.getMainLooper());
        return Flowable.<long[]>create(emitter -> {
            List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
            args.addAll(Arrays.asList(command));
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            emitter.setCancellable(process::destroy);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            long duration = 0;
            String last = "";
            for (String line; (line = reader.readLine()) != null; ) {
                for (String part : line.split("\r")) {
                    if (part.trim().isEmpty()) {
                        continue;
                    }
                    last = part.trim();
                    Matcher d = DURATION.matcher(part);
                    Matcher t = TIME.matcher(part);
                    if (duration == 0 && d.find()) {
                        duration = millis(d);
                    } else if (t.find()) {
                        long time = millis(t);
                        emitter.onNext(new long[]{duration > 0 ? Math.min(100, time * 100 / duration) : 0, time});
                    }
                }
            }
            if (process.waitFor() == 0) {
                emitter.onComplete();
            } else {
                emitter.tryOnError(new RuntimeException(last));
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(Schedulers.from(main::post));
    }
}
