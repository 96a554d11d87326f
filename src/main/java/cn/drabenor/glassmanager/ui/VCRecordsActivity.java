/*
 * Shows video call records in VCRecordsListView, which shares the progress overlay, and deletes
 * single records after confirmation. showDeleteDialog takes the record to remove, and confirming
 * sends the delete request. VCRecordsListener then reloads the list on success or toasts the
 * returned message on failure.
 */
package cn.drabenor.glassmanager.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.VideoCallRecord;
import cn.drabenor.glassmanager.util.Toast;
import cn.drabenor.glassmanager.widget.listview.VCRecordsListView;
import cn.drabenor.glassmanager.widget.view.MyDialog;

public class VCRecordsActivity extends BaseActivity {
	private RelativeLayout rl_progress;
	private VCRecordsListView list_recordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vcrecords);
		initView();
	}

	private void initView() {
		setActionTitle(R.string.txt_call_records);

		list_recordView = (VCRecordsListView) findViewById(R.id.listview_records);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		list_recordView.setProgressBar(rl_progress);
		list_recordView.onReload();
	}

	/**
	 * The record is final so the confirm callback can pass it to the delete request.
	 */
	public void showDeleteDialog(final VideoCallRecord record) {
		MyDialog dialog = new MyDialog(this, new MyDialog.OnCustomDialogListener() {
			@Override
			public void onConfirm() {
				MHttpService.getInstance().getVCRecordRequest()
						.deleteRecord(new VCRecordsListener(), record);
				super.onConfirm();
			}
		});
		dialog.setReminderText(R.string.msg_delete_vcrecord);
		dialog.show();
	}

	/**
	 * Vcrecord request listener.
	 * 
	 */
	private class VCRecordsListener implements IResponseListener {

		@Override
		public void onStart() {
			rl_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRequestResponse(int code, Object value) {
			rl_progress.setVisibility(View.GONE);
			switch (code) {
			// record deleted, reload the list
			case HttpMessage.MSG_DELRECORDS_SUCCESS:
				// Reloading fetches the list again rather than removing the row locally.
				list_recordView.onReload();
				break;
			// show the message returned with the response
			case HttpMessage.MSG_DELRECORDS_FAILED:
				// A failure with a null value gives no feedback apart from hiding the overlay.
				if (value != null) {
					Toast.show(VCRecordsActivity.this, value.toString());
				}
				break;
			}
		}

	}

}
