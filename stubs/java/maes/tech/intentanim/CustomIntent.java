package maes.tech.intentanim;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the CustomIntent transition library, which no registry here serves: it plays the
 * named transition on the activity with the platform's own animations. A name it does not know,
 * or a context that is not an activity, plays none.
 */
public class CustomIntent {

    public static void customType(Context context, String animType) {
        if (!(context instanceof Activity)) {
            return;
        }
        switch (animType) {
            case "left-to-right":
                ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case "right-to-left":
            case "fadein-to-fadeout":
                ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                break;
        }
    }
}
