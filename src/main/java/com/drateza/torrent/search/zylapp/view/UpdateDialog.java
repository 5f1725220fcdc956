/*
 * Shows an update description kept in the arguments bundle and forwards its two button clicks to a
 * DismissCallback. setDismissCallback has to be called before a button is tapped, since the click
 * handlers call the callback directly.
 */
package com.drateza.torrent.search.zylapp.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateza.torrent.search.zylapp.R;

/**
 * 版本更新对话框：显示更新说明，更新按钮回调nextDialog，关闭按钮回调dismissDialog。
 * A forced update cannot be cancelled with the back key.
 */
public class UpdateDialog extends DialogFragment {

    public interface DismissCallback {
        void dismissDialog();

        void nextDialog();
    }

    private DismissCallback dismissCallback;

    public static UpdateDialog newInstance(boolean is_force, String version_desc) {
        Bundle args = new Bundle();
        args.putString("version_desc", version_desc);
        UpdateDialog dialog = new UpdateDialog();
        dialog.setArguments(args);
        // Dialog cancelability covers touches outside the dialog as well as the back key.
        dialog.setCancelable(!is_force);
        return dialog;
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update, container, false);
        ((TextView) view.findViewById(R.id.tv_desc)).setText(getArguments().getString("version_desc"));
        view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button closes the dialog itself; the callback decides what follows, e.g.
                // whether to leave the screen.
                dismissCallback.nextDialog();
            }
        });
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCallback.dismissDialog();
            }
        });
        return view;
    }
}
