/*
 * Checks the video-call record store. A call is one row keyed by its session id, and a repeated
 * insert for the same session may replace a Reject with Missed but never the other way, and never
 * replaces a Connected call. Records are split into those waiting for upload and those the server
 * already has. setUp reopens the database and puts a new provider into the singleton field so that
 * it holds the new handle.
 */
package cn.drabenor.glassmanager.dataprovider;

import static org.junit.Assert.assertEquals;

import cn.drabenor.glassmanager.models.VideoCallRecord;
import cn.drabenor.glassmanager.models.VideoCallRecord.CallType;
import cn.drabenor.glassmanager.models.VideoCallRecord.RecordType;
import cn.drabenor.glassmanager.models.VideoCallRecord.RingType;
import cn.drabenor.glassmanager.models.VideoCallRecord.TerminalType;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Video-call records: one row per call (sessionId), the missed/rejected rule for a repeated call,
 * and the split between records waiting for upload and those the server has.
 */
@RunWith(RobolectricTestRunner.class)
public class VCRecordProviderTest {

	private VCRecordProvider provider;

	@Before
	public void setUp() {
		// The database GlassManagerApp opened first in this sandbox stays open, with earlier tests'
		// rows (its init opens one only once), and the provider keeps the handle it was built with:
		// fresh ones for this test.
		ReflectionHelpers.setStaticField(GMDBProvider.class, "gmdbProvider", null);
		GMDBProvider.getInstance().init(RuntimeEnvironment.getApplication());
		provider = new VCRecordProvider();
		// Code that asks for the singleton gets this provider, bound to the database just opened.
		ReflectionHelpers.setStaticField(VCRecordProvider.class, "instance", provider);
	}

	/**
	 * The session id becomes the record id. Contact 1002, an incoming ring, a mobile terminal and
	 * call time 1000 are the same for every record, so the tests differ only in call type and
	 * record type.
	 */
	private static VideoCallRecord record(String sessionId, CallType callType, RecordType recordType) {
		VideoCallRecord record = new VideoCallRecord();
		record.setRecordId(sessionId);
		record.setContactId("1002");
		record.setRingType(RingType.CallIn);
		record.setTerminalType(TerminalType.Mobile);
		record.setCallTime(1000L);
		record.setRecordType(recordType);
		record.setCallType(callType);
		return record;
	}

	@Test
	public void storedRecordComesBack() {
		VideoCallRecord connected = record("s1", CallType.Connected, RecordType.Upload);
		// 60000 has to come back exactly, so the duration is stored without loss.
		connected.setCallDuration(60000L);
		provider.insertRecord(connected);

		// Upload-type records are the ones still waiting to go to the server.
		VideoCallRecord stored = provider.getUploadRecord().get(0);
		assertEquals("s1", stored.getRecordId());
		assertEquals("1002", stored.getContactId());
		assertEquals(CallType.Connected, stored.getCallType());
		assertEquals(RingType.CallIn, stored.getRingType());
		assertEquals(TerminalType.Mobile, stored.getTerminalType());
		assertEquals(60000L, stored.getCallDuration());
	}

	@Test
	public void rejectedCallBecomesMissedButMissedStays() {
		provider.insertRecord(record("s1", CallType.Reject, RecordType.Upload));
		// The same session comes again as Missed and replaces the Reject row rather than adding a
		// second one.
		provider.insertRecord(record("s1", CallType.Missed, RecordType.Upload));
		assertEquals(CallType.Missed, provider.getUploadRecord().get(0).getCallType());

		// A Reject after Missed returns 0 and changes nothing, so a missed call is never turned
		// back into a rejected one.
		assertEquals(0, provider.insertRecord(record("s1", CallType.Reject, RecordType.Upload)));
		ArrayList<VideoCallRecord> all = provider.getVCRecords(null, null);
		assertEquals(1, all.size());
		assertEquals(CallType.Missed, all.get(0).getCallType());
	}

	@Test
	public void connectedCallIsNotReplaced() {
		provider.insertRecord(record("s1", CallType.Connected, RecordType.Upload));
		// A Connected call is kept too: the repeated insert returns 0 and the row count stays at
		// one.
		assertEquals(0, provider.insertRecord(record("s1", CallType.Connected, RecordType.Upload)));
		assertEquals(1, provider.getVCRecords(null, null).size());
	}

	@Test
	public void downloadReplacesOnlyServerRecords() {
		provider.insertRecord(record("s1", CallType.Connected, RecordType.Upload));
		// Local-type records are the ones the server already has; s2 is the only one of them.
		provider.insertRecord(record("s2", CallType.Missed, RecordType.Local));
		assertEquals(1, provider.getLocalRecord().size());

		// Only Local rows are removed, and the upload record s1 is left for the next upload.
		provider.deleteLocalRecord();
		assertEquals(0, provider.getLocalRecord().size());
		assertEquals("s1", provider.getUploadRecord().get(0).getRecordId());
	}

	@Test
	public void uploadedRecordTurnsLocal() {
		VideoCallRecord record = record("s1", CallType.Connected, RecordType.Upload);
		provider.insertRecord(record);
		// VCRecordUploadService after the server took it
		record.setRecordType(RecordType.Local);
		// The update finds the row by its record id and changes the type, so the row moves from
		// the upload list to the local list and the total stays one.
		provider.updateRecord(record);
		assertEquals(0, provider.getUploadRecord().size());
		assertEquals(1, provider.getLocalRecord().size());
	}
}
