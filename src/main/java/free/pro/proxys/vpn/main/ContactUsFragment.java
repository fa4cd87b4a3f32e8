/*
 * Shows the feedback screen, whose single button opens the support request list through
 * SupportHelper.
 */
package free.pro.proxys.vpn.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.support.SupportHelper;

public class ContactUsFragment extends Fragment implements View.OnClickListener {

    /**
     * Only the feedback button has this listener, so a click from any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_feedback_btn:
                SupportHelper.openRequestList(getActivity());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        view.findViewById(R.id.tv_feedback_btn).setOnClickListener(this);

        return view;
    }
}
