/*
 * Sends contact requests to the server: getContactList fetches the list and replaces the local
 * GMContactsProvider contents, putContact posts and updateContact puts one contact as JSON with an
 * optional image in a multipart body, and deleteContact deletes by id. Every request carries the
 * member token as Authorization, and the replies share one pattern. A 200 reply is success. A 400
 * reply goes through AnalysisNBDError, which depends on handleResponseValue having stored the body
 * first, while 909 and other codes forward the raw body as a failure. toJson and
 * getPhoneNumberArray build the body that the post and put requests send.
 */
package cn.drabenor.glassmanager.http.server;

import android.util.Log;

import cn.drabenor.glassmanager.dataprovider.GMContactsProvider;
import cn.drabenor.glassmanager.http.request.GMHttpRequestParameters;
import cn.drabenor.glassmanager.http.request.GMHttpService;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;
import cn.drabenor.glassmanager.http.request.RequestListener;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IContactRequest;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.MyContact;
import cn.drabenor.glassmanager.models.PhoneType;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactRequestImpl extends BaseProxy implements IContactRequest, HttpMessage {

  private static final String TAG = ContactRequestImpl.class.getSimpleName();

  private GMHttpService mHttp;

  public ContactRequestImpl() {
    mHttp = GMHttpService.getInstance();
  }

  /**
   * 获取通讯录信息
   */
  @Override
  public void getContactList(final IResponseListener callback, final GMMember member) {

    StringBuilder url = new StringBuilder(256);
    url.append(GMHttpUrl.serverContactlist);

    // A null member fails at once with no network call; callback is used here without a null
    // check.
    if (member == null) {
      callback.onRequestResponse(MSG_GET_CONTACTS_FAILED, "传输参数错误");
      return;
    }

    mHttp.sendHttpGetRequest(url.toString(), new GMHttpRequestParameters().addRequestProperty(
        "Authorization", GMMember.getInstance().getToken()), new RequestListener(callback) {

      @Override
      public void onResponse(int code, Object value) {
        
        // Called before the switch so the inherited result field already holds this body if the
        // 400 branch needs it.
        String responseValue = handleResponseValue(value);

        switch (code) {

          case 200:
            try {
              Log.i(TAG, value.toString());

              JSONObject jsonObject = new JSONObject(responseValue);
              // The reply must be an object with a "contacts" array; if that key is missing, the
              // catch below reports failure and the local store is left untouched.
              JSONArray jarray = jsonObject.getJSONArray("contacts");
              int length = jarray.length();
              
              // The local store is cleared only after the array is found, so a later bad entry
              // leaves a partial list. For example, five entries with one malformed one give four
              // stored contacts and still a success reply.
              GMContactsProvider.getInstance().clearContact();

              for (int i = 0; i < length; i++) {
                try {
                  JSONObject obj = jarray.getJSONObject(i);
                  MyContact contact = new MyContact();
                  contact.initContact(obj);
                  GMContactsProvider.getInstance().insertContactItem(contact);
                } catch (Exception e) {
                  Log.e(TAG, "getJSONObject error " + e.getMessage());
                }
              }

              // Success hands back the member that was passed in, not the contacts; they are read
              // from GMContactsProvider.
              callback.onRequestResponse(MSG_GET_CONTACTS_SUCCESS, member);
            } catch (JSONException e) {
              callback.onRequestResponse(MSG_GET_CONTACTS_FAILED, "分析数据错误");
            }

            break;

          case 400:
            Log.d(TAG, "getContactList: response: HTTP_BAD_REQUEST");
            AnalysisNBDError(callback, MSG_GET_CONTACTS_FAILED);
            break;

          case 909:
            // 909 gets the same failure reply as the default branch.
            if (callback != null)
              callback.onRequestResponse(MSG_GET_CONTACTS_FAILED, responseValue);
            break;

          default:
            Log.d(TAG, "getContactList: response: default");
            if (callback != null)
              callback.onRequestResponse(MSG_GET_CONTACTS_FAILED, responseValue);
        }
      }
    });

  }

  /**
   * 上传添加的联系人
   */
  @Override
  public void putContact(final IResponseListener callback, final MyContact contact,
      InputStream imgStream, String contentType) {
    Log.d(TAG, "putContact");
    if (contact == null) {
      // A null contact returns silently, without calling the callback.
      return;
    }
    
    String jsonString = toJson(contact);
    // toJson returns null when building the JSON throws, and that is reported as a parameter
    // error.
    if (jsonString == null) {
      callback.onRequestResponse(MSG_ADD_CONTACTS_FAILED, "传输参数错误");
      return;
    }
    
    // The request carries the contact JSON and the image stream together as a multipart body.
    mHttp.sendHttpPostRequest(GMHttpUrl.serverContactUrl, new GMHttpRequestParameters()
        .addRequestProperty("Authorization", GMMember.getInstance().getToken())
        .setImgStream(imgStream).setImgType(contentType)
        .setIfNeedMultipartBoundary(true).setBodyContent(jsonString), 
        new RequestListener(callback) {

          @Override
          public void onResponse(int code, Object value) {
            Log.d(TAG, "putContact: response code: "+code);
            
            String responseValue = handleResponseValue(value);

            switch (code) {
              case 200:
                Log.d(TAG, "putContact: response: HTTP_OK, result: " + responseValue);

                try {
                  JSONObject json = new JSONObject(responseValue);
                  // The server's reply fields are written onto the caller's own contact object, so
                  // the success callback returns that same instance, updated.
                  contact.initContact(json);
                  Log.d(TAG, "putContact: callback: MSG_ADD_CONTACTS_SUCCESS");
                  callback.onRequestResponse(MSG_ADD_CONTACTS_SUCCESS, contact);
                } catch (JSONException e) {
                  Log.d(TAG, "putContact: callback: MSG_ADD_CONTACTS_FAILED");
                  callback.onRequestResponse(MSG_ADD_CONTACTS_FAILED, "分析数据错误");
                }

                break;

              case 400:
                Log.d(TAG, "putContact: response: HTTP_BAD_REQUEST");
                AnalysisNBDError(callback, MSG_ADD_CONTACTS_FAILED);
                break;

              case 909:
                Log.d(TAG, "putContact: response: NETWORK_UNCONNECTED");
                if (callback != null) {
                  callback.onRequestResponse(MSG_ADD_CONTACTS_FAILED, responseValue);
                }
                break;

              default:
                Log.d(TAG, "putContact: response: default");
                if (callback != null) {
                  callback.onRequestResponse(MSG_ADD_CONTACTS_FAILED, responseValue);
                }
            }

          }
        });
  }

  @Override
  public void updateContact(final IResponseListener callback, final MyContact contact,
      final InputStream imgStream, final String contentType) {
    Log.d(TAG, "updateContact");
    if (contact == null) {
      return;
    }
    
    String jsonString = toJson(contact);
    
    if (jsonString == null) {
      callback.onRequestResponse(MSG_UPDATE_CONTACTS_FAILED, "传输参数错误");
      return;
    }
    
    // Same URL and body as putContact, but sent as PUT.
    mHttp.sendHttpPutRequest(GMHttpUrl.serverContactUrl, new GMHttpRequestParameters()
        .addRequestProperty("Authorization", GMMember.getInstance().getToken())
        .setImgStream(imgStream).setImgType(contentType)
        .setIfNeedMultipartBoundary(true).setBodyContent(jsonString),
        new RequestListener(callback) {

          @Override
          public void onResponse(int code, Object value) {
            Log.d(TAG, "updateContact: response code: "+code);
            
            String responseValue = handleResponseValue(value);

            switch (code) {

              case 200:
                Log.d(TAG, "updateContact: response: HTTP_OK");
                // Success returns the local contact unchanged; the reply body is not parsed on
                // this path.
                callback.onRequestResponse(MSG_UPDATE_CONTACTS_SUCCESS, contact);
                break;

              case 400:
                Log.d(TAG, "updateContact: response: HTTP_BAD_REQUEST");
                AnalysisNBDError(callback, MSG_UPDATE_CONTACTS_FAILED);
                break;

              case 909:
                Log.d(TAG, "updateContact: response: NETWORK_UNCONNECTED");
                if (callback != null) {
                  callback.onRequestResponse(MSG_UPDATE_CONTACTS_FAILED, responseValue);
                }
                break;

              default:
                Log.d(TAG, "updateContact: response: default");
                if (callback != null) {
                  callback.onRequestResponse(MSG_UPDATE_CONTACTS_FAILED, responseValue);
                }
            }

          }
        });
  }

  @Override
  public void deleteContact(final IResponseListener callback, final String contactID) {
    Log.d(TAG, "deleteContact");
    StringBuilder url = new StringBuilder(256);
    // The id is appended as a path segment; a null id becomes the text "null" through string
    // concatenation.
    url.append(GMHttpUrl.serverContactlist + "/" + contactID);
    mHttp.sendHttpDeleteRequest(url.toString(), new GMHttpRequestParameters()
        .addRequestProperty("Authorization", GMMember.getInstance().getToken()),
        new RequestListener(callback) {

          @Override
          public void onResponse(int code, Object value) {
            
            String responseValue = handleResponseValue(value);

            switch (code) {

              case 200:
                Log.d(TAG, "deleteContact: response: HTTP_OK");
                // Success reports back the id that was requested for deletion.
                callback.onRequestResponse(MSG_DELETE_CONTACTS_SUCCESS, contactID);
                break;

              case 400:
                Log.d(TAG, "deleteContact: response: HTTP_BAD_REQUEST");
                AnalysisNBDError(callback, MSG_DELETE_CONTACTS_FAILED);
                break;

              case 909:
                Log.d(TAG, "deleteContact: response: NETWORK_UNCONNECTED");
                if (callback != null) {
                  callback.onRequestResponse(MSG_DELETE_CONTACTS_FAILED, responseValue);
                }
                break;

              default:
                Log.d(TAG, "deleteContact: response: default");
                if (callback != null) {
                  callback.onRequestResponse(MSG_DELETE_CONTACTS_FAILED, responseValue);
                }
            }

          }
        });
  }

  /**
   * Contact转换成json字符串
   * 
   * @param contact
   * @return String json字符串
   */
  private String toJson(MyContact contact) {
    JSONObject json = new JSONObject();
    String s = null;

    try {
      // The fields sent besides id, name and phones are fixed: "source" is empty, "imageUrls" is
      // an empty array and "priority" is always "1".
      json.put("kind", "mirror#contact");
      json.put("source", "");// 来源
      json.put("id", contact.getContactId());
      JSONArray jarray = new JSONArray();
      json.put("imageUrls", jarray);
      json.put("displayName", contact.getDisplayName()); // 名字
      json.put("phoneNumber", getPhoneNumberArray(contact)); // 电话号码可能有多个
      json.put("priority", "1");

      Log.d(TAG, "updateContact json " + json.toString());

      s = json.toString();
    } catch (Exception e) {
    }

    return s;
  }

  /**
   * 联系人中的电话号码信息，转成json的数据，以提交给服务器
   * 
   * @param contact
   * @return
   */
  private JSONArray getPhoneNumberArray(MyContact contact) {
    ArrayList<PhoneType> list_phone = contact.getPhoneNumber();
    JSONArray jarray = new JSONArray();

    // The array always opens with one object holding defaultphone, followed by one object per
    // PhoneType, so two numbers give a three-element array.
    JSONObject jsontop = new JSONObject();
    try {
      jsontop.put("defaultphone", contact.getDefaultPhone());
      jarray.put(jsontop);
    } catch (JSONException e1) {
      e1.printStackTrace();
    }

    for (int i = 0; i < list_phone.size(); i++) {
      PhoneType ptype = list_phone.get(i);

      JSONObject json = new JSONObject();

      try {
        json.put("type", ptype.getType());
        json.put("typeName", ptype.getTypeName());
        json.put("phoneNamber", ptype.getPhoneNamber());
        jarray.put(json);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return jarray;
  }
}
