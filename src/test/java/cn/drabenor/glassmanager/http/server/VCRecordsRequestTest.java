/*
 * Uploads a missed incoming call record for the seed user, lists the records from the server,
 * deletes the uploaded one and lists again. It then checks that an upload sent with an invalid
 * token still reaches the listener, answered with code 400. The listing also fills the local
 * VCRecordProvider store, which is counted against it.
 */
package cn.drabenor.glassmanager.http.server;

import static org.junit.Assert.assertEquals;

import cn.drabenor.glassmanager.dataprovider.VCRecordProvider;
import cn.drabenor.glassmanager.http.server.gminterface.IVCRecordsRequest;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.VideoCallRecord;

import java.util.List;

import org.junit.Test;

/** Jobs 23 and 24: call records uploaded, listed and deleted. */
public class VCRecordsRequestTest extends HttpTestBase {

	/**
	 * Taken from the shared service when the test object is built.
	 */
	private final IVCRecordsRequest records = http.getVCRecordRequest();

	@Test
	public void recordIsPostedListedAndDeleted() throws Exception {
		GMMember member = login("13800000001", "alice123");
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
		// The upload answer is checked against the plain HTTP status 200 rather than a message
		// constant.
		answer.await(200);

		answer = new Answer();
		records.getVCRecords(answer);
		List<VideoCallRecord> list = (List<VideoCallRecord>) answer.await(MSG_GETRECORDS_SUCCESS).value;
		// Seed data holds one record, so after the upload the local store holds two and the new
		// record is second in the list.
		assertEquals(2, VCRecordProvider.getInstance().getLocalRecord().size());
		VideoCallRecord missed = list.get(1);
		assertEquals("s-1002-2", missed.getRecordId());
		assertEquals(VideoCallRecord.CallType.Missed, missed.getCallType());

		answer = new Answer();
		// Deleting the uploaded record leaves only the seed record on the server.
		records.deleteRecord(answer, missed);
		answer.await(MSG_DELRECORDS_SUCCESS);
		answer = new Answer();
		records.getVCRecords(answer);
		assertEquals(1, ((List<VideoCallRecord>) answer.await(MSG_GETRECORDS_SUCCESS).value).size());

		// an upload the server refuses (the login no longer valid) is answered too
		member.setToken("tok-expired");
		answer = new Answer();
		records.postVCRecord(answer, call);
		answer.await(400);
	}
}
