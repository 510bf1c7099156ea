/*
 * Shows one button that opens the login page in a browser and then asks the host to finish.
 * onAttach keeps the context and requires the host to implement OnActivityFragmentInteraction,
 * throwing otherwise. onCreateView uses that context to read the stored login token and the first
 * unlicensed id, and the click handler builds the URL from them. onDetach clears both references.
 */
package ir.sybevio.inside.sharedlibs.connect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import ir.sybevio.inside.sharedlibs.$;
import ir.sybevio.inside.sharedlibs.R;

import java.util.List;

public class RedirectFragment extends Fragment {
    private OnActivityFragmentInteraction mListener;
    Button button;
    private Context context;
    private String token;
    private User user;

    public RedirectFragment() {

    }

    public static RedirectFragment newInstance() {
        RedirectFragment fragment = new RedirectFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activation_fragment_redirect, container, false);
        new IconDrawable(context, FontAwesomeIcons.fa_refresh).colorRes(R.color.black).actionBarSize();
        user = new User(context);
        token = user.getLoginToken();
        List<String> deactivated = Activation.Builder(context).getUnlicensedIdList();
        String firstId = null;
        // firstId stays null when the list is null or empty, and the "?p=" part is then left out.
        if(deactivated != null && deactivated.size() > 0) {
            firstId = deactivated.get(0);
        }
        button = root.findViewById(R.id.activation_redirect_button);
        // Final copy so the click listener can capture it.
        final String pid = firstId;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Connectivity.getLoginURL();
                if ($.notEmpty(token)) {
                    // With user "a b", token "t1" and id "5", this appends "a%20b/t1?p=5" to the
                    // login URL; without a token the bare login URL opens.
                    url += Uri.encode(user.getUser()) + "/" + token + ($.notEmpty(pid) ? ("?p=" + pid) : "");

                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                // Null once the fragment has been detached.
                if (mListener != null) {
                    mListener.finish();
                }
            }
        });
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof OnActivityFragmentInteraction) {
            mListener = (OnActivityFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnActivityFragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        mListener = null;
    }
}
