/*
 * Builds a reusable modal dialog from the cls_dialog layout, with a title, a body, and confirm and
 * cancel buttons whose texts callers can set. The buttons are public so callers attach their own
 * click listeners. The back key and outside touches cannot dismiss the dialog, so it closes only
 * through closeDialog.
 */
package com.dalrovan.cocoam_v1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ClsDialog {

    private Dialog dialog = null;
    private TextView dialogTitle = null;
    private TextView dialogBody = null;
    public Button btnConfirm = null;
    public Button btnCancle = null;

    public ClsDialog(Context con) {
        dialog = new Dialog(con);
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A throwaway RelativeLayout parent gives the root's layout parameters something to
        // resolve against, without attaching the root to it.
        View layout = inflater.inflate(R.layout.cls_dialog, new RelativeLayout(con), false);
        dialogTitle = (TextView) layout.findViewById(R.id.cls_dialog_title);
        dialogBody = (TextView) layout.findViewById(R.id.cls_dialog_body);
        btnConfirm = (Button) layout.findViewById(R.id.cls_dialog_confirm);
        btnCancle = (Button) layout.findViewById(R.id.cls_dialog_cancel);

        // requestWindowFeature must run before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // A transparent window background lets the layout's own background show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layout);
    }

    public void setTitle(String title) { dialogTitle.setText(title); }

    public void setBody(String body) { dialogBody.setText(body); }

    public void setBtnConfirmText(String text) { btnConfirm.setText(text); }

    public void setBtnCancelText(String text) { btnCancle.setText(text); }

    //취소 버튼 숨기기 (다이얼로그를 닫으면 다시 보임)
    public void hideCancleBtn() { btnCancle.setVisibility(View.GONE); }

    public void showDialog() { dialog.show(); }

    public void closeDialog() {
        dialog.dismiss();
        btnCancle.setVisibility(View.VISIBLE);
    }//closeDialog CLOSE
}//ClsDialog CLOSE
