/*
 * Uploads newly inserted video call records. After startUploadRecord registers an observer with
 * the record provider, each inserted record whose type is Upload is posted through the HTTP
 * service. On HTTP 200 the record is marked Local and written back through the provider. Updates
 * and deletions are ignored.
 */
package cn.drabenor.glassmanager.videocall;

import org.apache.http.HttpStatus;

import cn.drabenor.glassmanager.dataprovider.GMDBObserver;
import cn.drabenor.glassmanager.dataprovider.VCRecordProvider;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.VideoCallRecord;

public class VCRecordUploadService {

    /**
     * Created eagerly, so every getInstance call returns this one instance.
     */
    private static VCRecordUploadService instance = new VCRecordUploadService();

    public static VCRecordUploadService getInstance(){

        return instance;
    }


    public void startUploadRecord(){

        VCRecordProvider.getInstance().registerObserver(mObserver);
    }

    private GMDBObserver mObserver = new GMDBObserver() {
            @Override
            public void onInserted(Object result) {
                // The cast relies on the provider passing VideoCallRecord objects to its
                // observers.
                onUploadRecord((VideoCallRecord) result);
            }

            @Override
            public void onUpdated(Object result) {

            }

            @Override
            public void onDeleted(Object result) {

            }
        };


    private void onUploadRecord(final VideoCallRecord record){
        if (record == null) return;

        if (record.getRecordType().equals(VideoCallRecord.RecordType.Upload)){
            MHttpService.getInstance().getVCRecordRequest().postVCRecord(new IResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onRequestResponse(int resultCode, Object result) {
                    // Only HTTP 200 changes the record; any other code leaves it as Upload.
                    switch (resultCode){
                        case HttpStatus.SC_OK:
                            record.setRecordType(VideoCallRecord.RecordType.Local);
                            VCRecordProvider.getInstance().updateRecord(record);
                            break;
                    }
                }
            }, record);
        }
    }

}
