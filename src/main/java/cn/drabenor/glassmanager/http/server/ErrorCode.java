/*
 * Defines the numeric error codes the server can return and turns one into display text. Values
 * fall into blocks by leading digits, from 40000 up to 60002, each block named for one area such
 * as tokens, accounts, contacts, client updates or the NBD API. returnErrorText logs the code and
 * picks its text in a single switch, with ErrorText.ERROR_CONNECT as the fallback. ErrorVal lets a
 * caller carry a code together with its text.
 */
package cn.drabenor.glassmanager.http.server;

import android.util.Log;

public class ErrorCode {
	
	/**
	 * Lowest value in the table; returnErrorText gives it its own text, distinct from the
	 * ERROR_CONNECT fallback used for codes without a case.
	 */
	public final static int error_unkonwn = 40000;
	
	/**
	 * Codes 40001 and 40002 map to the same message in returnErrorText, so the text alone cannot
	 * tell these two token failures apart.
	 */
	public final static int invalid_mutabletoken = 40001;	
	public final static int invalid_access_token = 40002;
	public final static int request_mutabletoken_unsuccessful = 40003;	
	public final static int request_access_token_unsuccessful = 40004;	
	public final static int clear_all_access_token_fail = 40005;
    	
	/**
	 * Numbering skips from 40005 to 40011 and from 40017 to 40020; a code in a gap, such as 40010,
	 * has no case and gets the fallback text.
	 */
	public final static int activate_glass_failed = 40011;
	public final static int activate_failed_glass_has_activated = 40012;
	public final static int binding_failed = 40013;
	public final static int list_all_glasses_failed = 40014;
	public final static int update_binding_state_failed = 40015;
	public final static int service_checking_timespan_error = 40016;	
	public final static int invalid_timespan = 40017;	
	public final static int invalid_version = 40020;
		
	/**
	 * Account codes run from 40101 to 40107 with no gaps.
	 */
	public final static int incorrect_username_or_password = 40101;
	public final static int username_is_null = 40102;
	public final static int user_password_is_null = 40103;
	public final static int incorrect_user_info = 40104;
	public final static int username_already_exist = 40105;
	public final static int mobile_phone_is_null = 40106;
	public final static int mobile_phone_already_exist = 40107;

	/**
	 * Values 40210 to 40218 form one unbroken sequence across the contact, body and upload-type
	 * names.
	 */
	public final static int contact_already_exist = 40210;
	public final static int contact_is_not_exist = 40211;
	
	public final static int get_contact_multipart_error = 40212;
	public final static int get_contact_multipart_length_error = 40213;
	
	public final static int json_body_data_is_null = 40214;
	public final static int read_json_body_data_error = 40215;
	
	public final static int do_not_support_upload_file_type = 40216;
	public final static int read_contact_attacment_error = 40217;
	public final static int json_format_incorrect = 40218;
	
	public final static int sourceItem_is_not_exist = 40310;
	public final static int share_sina_weibo_error = 40311;
	
	// update
	public final static int client_version_info_is_null = 40401;
	 public final static int client_update_Type_is_null = 40402;
	 public final static int client_update_Type_incorrect = 40403;
	 public final static int version_info_format_incorrect = 40404;
	 
	 public final static int already_latest_version = 40405;
	 public final static int update_request_page_size_incorrect = 40406;
	 public final static int update_request_page_id_incorrect = 40407;
	 
	 public final static int list_version_info_fail = 40408;
	 public final static int get_upload_update_file_name_fail = 40409;	
	 public final static int get_upload_update_file_fail = 40410;	
	 public final static int close_upload_update_file_error = 40411;
	 public final static int make_upload_update_file_directory_error = 40412;
	 public final static int create_upload_update_file_failed= 40413;
	 public final static int upload_update_file_fail= 40414;
	 public final static int save_version_info_fail= 40415;
	
	 public final static int modify_friendinfo_error = 50001;
	
	 /**
	  * NBD_API_no_response has a case in returnErrorText but NBD_API_error does not, so 60002
	  * yields ERROR_CONNECT.
	  */
	 public final static int NBD_API_no_response = 60001;
	 public final static int NBD_API_error = 60002;
	 
	/**
	 * Logs the code under the tag dev_log, then maps it to display text. For example, 40012
	 * selects the text for activate_failed_glass_has_activated, while 40008 matches no case and
	 * returns ErrorText.ERROR_CONNECT. The empty initial value never survives, because every path
	 * through the switch, default included, assigns strError.
	 */
	public static String returnErrorText(int errorcode){
		String strError = "";  
		Log.i("dev_log", "errorCode："+errorcode);
		       // Case labels must be constant expressions, which these static final ints are; two
		       // fields with the same value could not both be labels, and a new code needs both a
		       // field above and a case here or it falls to the default.
		       switch(errorcode){     
		       	case ErrorCode.error_unkonwn:strError = "解析服务器错误";
		              break;
		       	case ErrorCode.invalid_mutabletoken: strError = "服务器连接已断开，请重新登录";
			      break;
		   		case ErrorCode.invalid_access_token: strError = "服务器连接已断开，请重新登录";
			      break;
		    	case ErrorCode.request_mutabletoken_unsuccessful:strError = "获取mutabletoken失败";
		    	  break;
		    	case ErrorCode.request_access_token_unsuccessful: strError = "获取access_token失败";
		    	  break;
		    	case ErrorCode.clear_all_access_token_fail: strError = "清空access_token失败";
		    	  break; 
		    	case ErrorCode.activate_glass_failed: strError = "激活眼镜失败";
			      break;
			    case ErrorCode.activate_failed_glass_has_activated: strError = "此眼镜已经被其他账号激活";
			      break;
			    case ErrorCode.binding_failed: strError = "眼镜绑定失败";
			      break;
			    case ErrorCode.list_all_glasses_failed: strError = "获取眼镜列表失败";
			      break;
			    case ErrorCode.update_binding_state_failed: strError = "更新眼镜绑定状态失败";
			      break;
			    case ErrorCode.service_checking_timespan_error: strError = "服务端校验时间戳发生错误";
			      break;
			    case ErrorCode.invalid_timespan: strError = "无效的时间戳";
			      break; 	 	
			    case ErrorCode.invalid_version: strError = "无效的版本号";
			      break;  
		        case ErrorCode.incorrect_username_or_password: strError = "用户名密码不正确";
		    	  break;
		    	case ErrorCode.username_is_null: strError = "用户名为空";
		    	  break;
		    	case ErrorCode.user_password_is_null: strError = "密码为空";
		    	  break;
		    	 case ErrorCode.incorrect_user_info: strError = "用户注册信息错误";
		    	  break;
		    	 case ErrorCode.username_already_exist: strError = "用户名已经存在";
			      break;
			     case ErrorCode.mobile_phone_is_null: strError = "手机号码为空";
			      break;
			     case ErrorCode.mobile_phone_already_exist: strError = "手机号码已经使用";
			      break; 	
				 case ErrorCode.contact_already_exist: strError = "手机号码已经使用";
			      break; 
				 case ErrorCode.contact_is_not_exist: strError = "联系人不存在";
			      break;
				 case ErrorCode.get_contact_multipart_error: strError = "获取联系人多部分失败";
			      break;
				 case ErrorCode.get_contact_multipart_length_error: strError = "获取联系人多部分长度失败";
			      break;
				 case ErrorCode.json_body_data_is_null: strError = "json体数据为空";
			      break;  
			    case ErrorCode.read_json_body_data_error: strError = "读取json体数据错误";
			      break;
			    case ErrorCode.do_not_support_upload_file_type: strError = "不支持上传文件类型";
			      break;
			    case ErrorCode.read_contact_attacment_error: strError = "读取联系人附件错误";
			      break;
			    case ErrorCode.json_format_incorrect: strError = "无效的json格式";
			      break;
			    case ErrorCode.sourceItem_is_not_exist: strError = "资源不存在";
			      break;
			    case ErrorCode.share_sina_weibo_error: strError = "分享新浪微博错误";
			      break;
			    case ErrorCode.client_version_info_is_null: strError = "客户端版本信息为空";
			      break;
			    case ErrorCode.client_update_Type_is_null: strError = "客户端更新类型为空";
			      break;
			    case ErrorCode.client_update_Type_incorrect: strError = "客户端更新类型不正确";
			      break;
			    case ErrorCode.version_info_format_incorrect: strError = "版本信息格式不正确";
			      break;
			    case ErrorCode.already_latest_version: strError = "已经是最新版本";
			      break;
			    case ErrorCode.update_request_page_size_incorrect: strError = "更新请求页码大小不正确";
			      break;
			    case ErrorCode.update_request_page_id_incorrect: strError = "更新请求页码格式不正确";
			      break;
			    case ErrorCode.list_version_info_fail: strError = "获取版本列表失败";
			      break;
			    case ErrorCode.get_upload_update_file_fail: strError = "获取上传文件错误";
			      break;
			    case ErrorCode.get_upload_update_file_name_fail: strError = "无法获取上传更新文件名称";
			      break;
			    case ErrorCode.close_upload_update_file_error: strError = "关闭上传更新文件错误";
			      break;
			    case ErrorCode.make_upload_update_file_directory_error: strError = "创建更新文件目录错误";
			      break;
			    case ErrorCode.create_upload_update_file_failed: strError = "创建更新文件错误";
			      break;
			    case ErrorCode.upload_update_file_fail: strError = "上传更新文件失败";
			      break;
			    case ErrorCode.save_version_info_fail: strError = "保存版本信息错误";
			      break;
			    case ErrorCode.modify_friendinfo_error: strError = "修改好友信息失败";
			      break;
			    case ErrorCode.NBD_API_no_response: strError = "服务器连接超时，请重试";
			      break;
			    // Any code without a case, including 0, negative values and NBD_API_error, gets
			    // the network connection text.
			    default:
			    	strError = ErrorText.ERROR_CONNECT; 
		       }     
		
		return strError;
	}
	
	/**
	 * Mutable holder with public fields; a new instance starts with errorCode 0 and errorText null
	 * until a caller sets them.
	 */
	public static class ErrorVal{
		public  int errorCode;
		public  String errorText;
	}
}
