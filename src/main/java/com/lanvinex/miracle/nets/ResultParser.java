/*
 * Turns server JSON replies into model objects with fastjson or org.json, and serializes models
 * back to JSON. The Result parsers never return null. An empty body or any parse failure yields a
 * Result with nFlag 0 and the network error text that init loads. A reply with nFlag 1 and an
 * nIsPass other than -1 also stores that nIsPass in MiraclePrefs. The plain object and list
 * parsers return null instead. The list-to-JSON helpers return null for nothing to send and an
 * empty string when serialization throws.
 */
package com.lanvinex.miracle.nets;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Contacts;
import com.lanvinex.miracle.model.EnterpriseSummary;
import com.lanvinex.miracle.model.Group;
import com.lanvinex.miracle.model.GroupMember;
import com.lanvinex.miracle.model.Job;
import com.lanvinex.miracle.model.JobSearch;
import com.lanvinex.miracle.model.Request;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.UserID;
import com.lanvinex.miracle.sql.model.Agency;
import com.lanvinex.miracle.sql.model.Area;
import com.lanvinex.miracle.sql.model.ArrUpdateData;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.sql.model.EduMajor;
import com.lanvinex.miracle.sql.model.FleaCategory;
import com.lanvinex.miracle.sql.model.JobType;
import com.lanvinex.miracle.sql.model.Mobilesn;
import com.lanvinex.miracle.sql.model.Salary;
import com.lanvinex.miracle.sql.model.Trade;
import com.lanvinex.miracle.util.PhoneUtil;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser {

	/**
	 * Holds the network_error string once init has run; every failure Result built here carries it
	 * as strError.
	 */
	private static String networkErrorMsg = "";
	private static Context appContext;
	private ParseCallback parseCallback;

	/**
	 * Call once before parsing. Until then, failure Results carry the initial value of
	 * networkErrorMsg instead of the network_error string.
	 */
	public static void init(Context context) {
		appContext = context;
		networkErrorMsg = appContext.getString(R.string.network_error);
	}

	/**
	 * Example: {"nFlag":1,"nIsPass":2} stores 2 under NewMiracle_nIsPass, while nFlag 0 or nIsPass
	 * -1 leaves the stored value alone. The preference is written through AppConfig's context, not
	 * the appContext kept by init.
	 */
	public static Result<Object> parseResult(String json) {
		Result<Object> response = null;
		if (PhoneUtil.isNotEmpty(json)) {
			try {
				// The empty anonymous TypeReference subclass records the full generic type,
				// Result<Object>, at runtime for fastjson.
				response = JSON.parseObject(json, new TypeReference<Result<Object>>() {
				});
				if (response.getnFlag() == 1 && response.getnIsPass() != -1) {
					MiraclePrefs.putInt(AppConfig.getInstance().getContext(), R.string.NewMiracle_nIsPass, response.getnIsPass());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.debug("AsyncHttpRequest", "getJson error:::" + e.getMessage());
				response = new Result<>();
				response.setnFlag(0);
				response.setStrError(networkErrorMsg);
			}
		} else {
			response = new Result<>();
			response.setnFlag(0);
			response.setStrError(networkErrorMsg);
		}
		return response;
	}

	/**
	 * Returns null for empty input or any fastjson failure; parseParcelable and parseSerializable
	 * behave the same within their own type bounds.
	 */
	public static <T extends Serializable> T parseObject(Class<T> cls, String json) {
		T t = null;
		if (PhoneUtil.isNotEmpty(json)) {
			try {
				t = JSON.parseObject(json, cls);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return t;
	}

	public static <T extends Parcelable> T parseParcelable(Class<T> cls, String json) {
		T t = null;
		if (PhoneUtil.isNotEmpty(json)) {
			try {
				t = JSON.parseObject(json, cls);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return t;
	}

	public static <T extends Parcelable> List<T> parseParcelableList(Class<T> cls, String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		// There is no try here, so a fastjson exception on malformed input reaches the caller,
		// unlike parseSerializableList, which returns null.
		return JSON.parseArray(json, cls);
	}

	public static <T extends Serializable> List<T> parseSerializableList(Class<T> cls, String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		List<T> list = null;
		try {
			// Any failure is swallowed without logging and leaves the list null.
			list = JSON.parseArray(json, cls);
		} catch (Exception e) {
		}
		return list;
	}

	public static <T extends Serializable> T parseSerializable(Class<T> cls, String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		T t = null;
		try {
			t = JSON.parseObject(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	public static List<Classify> parseClassifyList(String json) {
		List<Classify> list = null;
		if (PhoneUtil.isNotEmpty(json)) {
			try {
				JSONObject mJsonObject = new JSONObject(json);
				// optInt returns 0 when nFlag is missing, so a reply without it yields null, as
				// does one without Data.
				int nFlag = mJsonObject.optInt("nFlag");
				if (nFlag != 1) {
					return null;
				}
				if (!mJsonObject.has("Data")) {
					return null;
				}
				list = new ArrayList<Classify>();
				String dataJson = mJsonObject.optString("Data");
				// The result is whatever parseParcelableList returns: null for empty text. A
				// fastjson exception from it is not an org.json JSONException, so the catch below
				// does not take it.
				list = parseParcelableList(Classify.class, dataJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static ArrUpdateData parseArrUpdateData(String json) {
		ArrUpdateData arrUpdateData = null;
		if (PhoneUtil.isNotEmpty(json)) {
			try {
				JSONObject mJsonObject = new JSONObject(json);
				int nFlag = mJsonObject.optInt("nFlag");
				// The same gate as parseClassifyList: nFlag must be 1 and arrUpateData must be
				// present, otherwise the method returns null.
				if (nFlag != 1) {
					return null;
				}
				if (!mJsonObject.has("arrUpateData")) {
					return null;
				}

				// From here on, a JSONException, such as arrUpateData not being an object, is
				// caught, and an ArrUpdateData with no lists set is returned instead of null.
				arrUpdateData = new ArrUpdateData();

				JSONObject mDataObject = mJsonObject.getJSONObject("arrUpateData");

				List<Agency> agencylist = null;
				List<Area> areaList = null;
				List<EduMajor> eduMajorList = null;
				List<FleaCategory> fleaCategoryList = null;
				List<JobType> jobTypeList = null;
				List<Salary> salaryLIst = null;
				List<Trade> tradeList = null;
				List<Mobilesn> mobileSNList = null;

				// Each category is read as text with optString, so a missing key gives empty text
				// and a null list for that category only; the other categories are still parsed.
				agencylist = parseParcelableList(Agency.class, mDataObject.optString("category_deu_agency_mobile_2014_6_4"));
				areaList = parseParcelableList(Area.class, mDataObject.optString("54qj_category_area"));
				eduMajorList = parseParcelableList(EduMajor.class, mDataObject.optString("54qj_category_edu_major"));
				fleaCategoryList = parseParcelableList(FleaCategory.class, mDataObject.optString("qj_second_hand_category"));
				jobTypeList = parseParcelableList(JobType.class, mDataObject.optString("54qj_category_type"));
				salaryLIst = parseParcelableList(Salary.class, mDataObject.optString("54qj_category_salary"));
				tradeList = parseParcelableList(Trade.class, mDataObject.optString("54qj_category_trade"));
				mobileSNList = parseParcelableList(Mobilesn.class, mDataObject.optString("mobile_sn".toString()));

				arrUpdateData.setAgencyList(agencylist);
				arrUpdateData.setAreaList(areaList);
				arrUpdateData.setEduMajorList(eduMajorList);
				arrUpdateData.setFleaCategoryList(fleaCategoryList);
				arrUpdateData.setJobTypeList(jobTypeList);
				arrUpdateData.setSalaryList(salaryLIst);
				arrUpdateData.setTradeList(tradeList);
				arrUpdateData.setMobilesnList(mobileSNList);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrUpdateData;
	}

	public static String contactsToJson(List<Contacts> list) {
		// Null or an empty list returns null, while a serialization exception returns an empty
		// string, so the two outcomes can be told apart. userIdsToJson and listToJson follow the
		// same rule.
		if (list == null || list.size() == 0) {
			return null;
		}

		String json = null;
		try {
			json = JSON.toJSONString(list);
		} catch (Exception e) {
			e.printStackTrace();
			json = new String();
		}
		return json;
	}

	public static String userIdsToJson(List<UserID> list) {
		if (list == null || list.size() == 0) {
			return null;
		}

		String json = null;
		try {
			json = JSON.toJSONString(list);
		} catch (Exception e) {
			e.printStackTrace();
			json = new String();
		}
		return json;
	}

	public static <T> String listToJson(List<T> list) {
		if (list == null || list.size() == 0) {
			return null;
		}

		String json = null;
		try {
			json = JSON.toJSONString(list);
		} catch (Exception e) {
			e.printStackTrace();
			json = new String();
		}
		return json;
	}

	public static <T> String toJson(T t) {
		// Only a null value returns null here; an empty collection is still serialized.
		if (t == null) {
			return null;
		}

		String json = null;
		try {
			json = JSON.toJSONString(t);
		} catch (Exception e) {
			e.printStackTrace();
			json = new String();
		}
		return json;
	}

	/**
	 * Same steps as parseResult with Contacts as the element type; the Subscription, Group,
	 * GroupMember and Request parsers below repeat them for their own types.
	 */
	public static Result<Contacts> parseContactsResult(String json) {
		Result<Contacts> response = null;
		if (PhoneUtil.isNotEmpty(json)) {
			try {
				response = JSON.parseObject(json, new TypeReference<Result<Contacts>>() {
				});
				if (response.getnFlag() == 1 && response.getnIsPass() != -1) {
					MiraclePrefs.putInt(AppConfig.getInstance().getContext(), R.string.NewMiracle_nIsPass, response.getnIsPass());
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = new Result<>();
				response.setnFlag(0);
				response.setStrError(networkErrorMsg);
			}
		} else {
			response = new Result<>();
			response.setnFlag(0);
			response.setStrError(networkErrorMsg);
		}
		return response;
	}

	public static Result<Subscription> parseSubscriptionResult(String json) {
		Result<Subscription> response = null;
		if (PhoneUtil.isNotEmpty(json)) {
			try {
				response = JSON.parseObject(json, new TypeReference<Result<Subscription>>() {
				});
				if (response.getnFlag() == 1 && response.getnIsPass() != -1) {
					MiraclePrefs.putInt(AppConfig.getInstance().getContext(), R.string.NewMiracle_nIsPass, response.getnIsPass());
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = new Result<>();
				response.setnFlag(0);
				response.setStrError(networkErrorMsg);
			}
		} else {
			response = new Result<>();
			response.setnFlag(0);
			response.setStrError(networkErrorMsg);
		}
		return response;
	}

	public static Result<Group> parseGroupResult(String json) {
		Result<Group> response = null;
		if (PhoneUtil.isNotEmpty(json)) {
			try {
				response = JSON.parseObject(json, new TypeReference<Result<Group>>() {
				});
				if (response.getnFlag() == 1 && response.getnIsPass() != -1) {
					MiraclePrefs.putInt(AppConfig.getInstance().getContext(), R.string.NewMiracle_nIsPass, response.getnIsPass());
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = new Result<>();
				response.setnFlag(0);
				response.setStrError(networkErrorMsg);
			}
		} else {
			response = new Result<>();
			response.setnFlag(0);
			response.setStrError(networkErrorMsg);
		}
		return response;
	}

	public static Result<GroupMember> parseGroupMemberResult(String json) {
		Result<GroupMember> response = null;
		if (PhoneUtil.isNotEmpty(json)) {
			try {
				response = JSON.parseObject(json, new TypeReference<Result<GroupMember>>() {
				});
				if (response.getnFlag() == 1 && response.getnIsPass() != -1) {
					MiraclePrefs.putInt(AppConfig.getInstance().getContext(), R.string.NewMiracle_nIsPass, response.getnIsPass());
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = new Result<>();
				response.setnFlag(0);
				response.setStrError(networkErrorMsg);
			}
		} else {
			response = new Result<>();
			response.setnFlag(0);
			response.setStrError(networkErrorMsg);
		}
		return response;
	}

	public static Result<Request> parseRequestResult(String json) {
		Result<Request> response = null;
		if (PhoneUtil.isNotEmpty(json)) {
			try {
				response = JSON.parseObject(json, new TypeReference<Result<Request>>() {
				});
				if (response.getnFlag() == 1 && response.getnIsPass() != -1) {
					MiraclePrefs.putInt(AppConfig.getInstance().getContext(), R.string.NewMiracle_nIsPass, response.getnIsPass());
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = new Result<>();
				response.setnFlag(0);
				response.setStrError(networkErrorMsg);
			}
		} else {
			response = new Result<>();
			response.setnFlag(0);
			response.setStrError(networkErrorMsg);
		}
		return response;
	}

	public static Result<Object> parse(String json) {
		return parseResult(json);
	}

	/** The moment list reply (newsList); the type parameter follows the caller. */
	@SuppressWarnings("unchecked")
	public static <T> Result<T> parseNewsList(String json) {
		// The reply is always parsed as Result<Subscription>. The cast only renames the type, so
		// elements used as any other T fail with ClassCastException where they are read.
		return (Result<T>) (Result<?>) parseSubscriptionResult(json);
	}

	public static Result<Subscription> parseSubscriptionList(String json) {
		return parseSubscriptionResult(json);
	}

	public static <T extends Serializable> T fromJson(Class<T> cls, String json) {
		return parseObject(cls, json);
	}

	/** Job list replies: the jobs are read from arrResultList. */
	public static Result<Job> parseJobList(String json) {
		return parseTyped(json, new TypeReference<Result<Job>>() {
		});
	}

	public static Result<JobSearch> parseJobSearchList(String json) {
		return parseTyped(json, new TypeReference<Result<JobSearch>>() {
		});
	}

	/** Job.getCompanyInfo: the company is read from entity. */
	public static Result<EnterpriseSummary> parseEnterpriseSummary(String json) {
		return parseTyped(json, new TypeReference<Result<EnterpriseSummary>>() {
		});
	}

	/** Same contract as parseResult, typed by the given reference. */
	private static <T> Result<T> parseTyped(String json, TypeReference<Result<T>> type) {
		// The success path returns from inside the try. Both empty input and a caught exception
		// fall through to the single failure Result built below.
		if (PhoneUtil.isNotEmpty(json)) {
			try {
				Result<T> response = JSON.parseObject(json, type);
				if (response.getnFlag() == 1 && response.getnIsPass() != -1) {
					MiraclePrefs.putInt(AppConfig.getInstance().getContext(), R.string.NewMiracle_nIsPass, response.getnIsPass());
				}
				return response;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Result<T> response = new Result<>();
		response.setnFlag(0);
		response.setStrError(networkErrorMsg);
		return response;
	}

	public void setParseCallback(ParseCallback callback) {
		this.parseCallback = callback;
	}

	public static interface ParseCallback {
		void onParsed(String json);
	}
}
