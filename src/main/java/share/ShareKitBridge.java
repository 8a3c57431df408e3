package share;

import android.content.Intent;
import android.text.TextUtils;

import com.garrora.bubbleshooter.BubbleShooterIce;
import com.garrora.bubbleshooter.LDJniShareKitHelper;

import dispatch.MainThreadDispatcher;

import java.io.File;

/**
 * Shares through the system share sheet; an image is lent through ShareProvider. share() must run
 * on the UI thread; it lets any failure propagate, so the caller reports it to native code.
 */
public class ShareKitBridge {
    private static ShareKitBridge sInstance = null;

    public static ShareKitBridge getInstance() {
        if (sInstance == null) {
            sInstance = new ShareKitBridge();
        }
        return sInstance;
    }

    /** The system share sheet needs no setup. */
    public void init() {
    }

    public void share(final int channel, String dialogTitle, String content, String url, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? content : content + "\n" + url);
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).isFile()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, ShareProvider.lend(new File(imagePath)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        BubbleShooterIce.getInstance().startActivity(Intent.createChooser(intent, dialogTitle));
        MainThreadDispatcher.post(new Runnable() {
            public void run() {
                LDJniShareKitHelper.didShowShareUI();
                LDJniShareKitHelper.didShare(channel);
            }
        });
    }
}
