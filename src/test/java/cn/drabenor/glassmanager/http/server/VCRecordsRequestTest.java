package cn.drabenor.glassmanager.http.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.drabenor.glassmanager.dataprovider.VCRecordProvider;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;
import cn.drabenor.glassmanager.http.server.gminterface.IVCRecordsRequest;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.VideoCallRecord;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;

/** Jobs 23 and 24: call records uploaded, listed and deleted. */
public class VCRecordsRequestTest extends HttpTestBase {

	private final IVCRecordsRequest records = http.getVCRecordRequest();

	@Test
	public void recordIsPostedListedAndDeleted() throws Exception {
		login("13800000001", "alice123");
		VideoCallRecord call = new VideoCallRecord();
		call.setRecordId("s-1002-2");
		call.setContactId("1002");
		call.setRingType(VideoCallRecord.RingType.CallIn);
		call.setCallType(VideoCallRecord.CallType.Missed);
		call.setTerminalType(VideoCallRecord.TerminalType.Mobile);
		call.setRecordType(VideoCallRecord.RecordType.Upload);
		call.setCallTime(1430450000000L);
		Answer answer = new Answer();
		records.postVCRecord(answer, call);
		answer.await(200);

		answer = new Answer();
		records.getVCRecords(answer);
		List<VideoCallRecord> list = (List<VideoCallRecord>) answer.await(MSG_GETRECORDS_SUCCESS).value;
		assertEquals(2, VCRecordProvider.getInstance().getLocalRecord().size());
		VideoCallRecord missed = list.get(1);
		assertEquals("s-1002-2", missed.getRecordId());
		assertEquals(VideoCallRecord.CallType.Missed, missed.getCallType());

		answer = new Answer();
		records.deleteRecord(answer, missed);
		answer.await(MSG_DELRECORDS_SUCCESS);
		answer = new Answer();
		records.getVCRecords(answer);
		assertEquals(1, ((List<VideoCallRecord>) answer.await(MSG_GETRECORDS_SUCCESS).value).size());
	}

	@Test
	public void failuresReachTheCallerAndKeepTheStoredRecords() throws Exception {
		GMMember member = login("13800000001", "alice123");
		Answer answer = new Answer();
		records.getVCRecords(answer);
		answer.await(MSG_GETRECORDS_SUCCESS);
		// the glasses upload a record without its duration; then a call of this phone is uploaded
		// and kept, as VCRecordUploadService keeps it
		HttpURLConnection c = (HttpURLConnection) new URL(GMHttpUrl.videoCallRecord).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", member.getToken());
		c.getOutputStream().write(("{\"recordId\":\"s-1002-3\",\"contactId\":\"1002\",\"ringType\":\"CallIn\","
				+ "\"callType\":\"Missed\",\"terminalType\":\"Glass\",\"callTime\":1430451000000}").getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		VideoCallRecord call = new VideoCallRecord();
		call.setRecordId("s-1002-4");
		call.setContactId("1002");
		call.setRingType(VideoCallRecord.RingType.CallIn);
		call.setCallType(VideoCallRecord.CallType.Missed);
		call.setTerminalType(VideoCallRecord.TerminalType.Mobile);
		call.setRecordType(VideoCallRecord.RecordType.Local);
		call.setCallTime(1430452000000L);
		answer = new Answer();
		records.postVCRecord(answer, call);
		answer.await(200);
		VCRecordProvider.getInstance().insertRecord(call);

		answer = new Answer();
		records.getVCRecords(answer);
		answer.await(MSG_GETRECORDS_FAILED);
		assertEquals(2, VCRecordProvider.getInstance().getLocalRecord().size());

		// an upload the server refuses (the login no longer valid) is answered too
		member.setToken("tok-expired");
		answer = new Answer();
		records.postVCRecord(answer, call);
		answer.await(400);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		answer = new Answer();
		records.getVCRecords(answer);
		assertEquals(ErrorText.ERROR_CONNECT, answer.await(MSG_GETRECORDS_FAILED).value);
	}
}
