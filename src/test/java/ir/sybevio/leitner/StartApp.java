package ir.sybevio.leitner;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.sybevio.leitner.actvities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, not a test (surefire's name patterns leave it out): Robolectric
 * creates App from the manifest, MainActivity is started from the launcher's intent, and what
 * the main screen shows is printed, one deck row a line.
 * Run: mvn -q test -Dtest=StartApp -Dtest.quiet=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ir.sybevio.leitner");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rc = (RecyclerView) main.findViewById(R.id.rc);
        System.out.println("== " + main.getTitle() + ": " + rc.getAdapter().getItemCount() + " deck(s)");
        for (int i = 0; i < rc.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(rc.getChildAt(i), row);
            System.out.println(row);
        }
    }

    private static void texts(View view, StringBuilder row) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            row.append(row.length() > 0 ? " | " : "").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), row);
    }
}
