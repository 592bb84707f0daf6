/*
 * Turns server response strings into the app's data objects using one shared Gson instance. Most
 * parse methods first call fillBaseResult to copy the envelope fields errorCode, success, msg and
 * obj onto a new result object. If obj is present, they then either deserialize obj into the same
 * result type and call fillBaseResult again, or decode obj as a typed list into a field of the
 * result. Failure handling differs between methods: some return null, and others return the object
 * with whatever was filled before the exception, so callers must check for null and for unset
 * fields.
 */
package com.brabera.zaishengzhan.json;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.data.json.AccountDetails;
import com.brabera.zaishengzhan.data.json.AddressItem;
import com.brabera.zaishengzhan.data.json.AddressItemJson;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.CallStatus;
import com.brabera.zaishengzhan.data.json.CancelJson;
import com.brabera.zaishengzhan.data.json.CheckConpousJson;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.data.json.Coupon;
import com.brabera.zaishengzhan.data.json.Coupons;
import com.brabera.zaishengzhan.data.json.Gift;
import com.brabera.zaishengzhan.data.json.MainRecycling;
import com.brabera.zaishengzhan.data.json.MainRecyclingNew;
import com.brabera.zaishengzhan.data.json.Order;
import com.brabera.zaishengzhan.data.json.OrderPrepare;
import com.brabera.zaishengzhan.data.json.OrdersListJson;
import com.brabera.zaishengzhan.data.json.PhoneShopping;
import com.brabera.zaishengzhan.data.json.Product;
import com.brabera.zaishengzhan.data.json.ProductsListJson;
import com.brabera.zaishengzhan.data.json.QuickCreate;
import com.brabera.zaishengzhan.data.json.QuickPrepare;
import com.brabera.zaishengzhan.data.json.RecoveryHistorys;
import com.brabera.zaishengzhan.data.json.RecycleInfo;
import com.brabera.zaishengzhan.data.json.Review;
import com.brabera.zaishengzhan.data.json.ReviewsJson;
import com.brabera.zaishengzhan.data.json.ServerHistory;
import com.brabera.zaishengzhan.data.json.ServiceOrder;
import com.brabera.zaishengzhan.data.json.ServiceReview;
import com.brabera.zaishengzhan.data.json.UserInfo;
import com.brabera.zaishengzhan.data.json.WXJson;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonParser {
    /**
     * Shared by every method through getGson; because it is created at class load, getGson's
     * builder branch runs only if this field has been set to null.
     */
    static Gson gson = new Gson();

    /**
     * On a list parse failure the exception is only printed, so the result keeps its envelope
     * fields and mCoupons stays unset instead of the method returning null.
     */
    public static Coupons parseCoupons(String json) {
        Coupons coupons = new Coupons();
        fillBaseResult(coupons, json);
        try {
            if (coupons.obj != null) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Coupon elements rather than generic maps. The cast is unchecked and relies on
                // the token describing an ArrayList.
                coupons.mCoupons = (ArrayList<Coupon>) parseList(coupons.obj, new TypeToken<ArrayList<Coupon>>() {
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return coupons;
    }

    /**
     * Returns null when the JSON is malformed, and also when Gson returns null for null or empty
     * input; callers such as parsePhoneShopping must handle that null.
     */
    public static BaseResultJson parseBaseResult(String json) {
        BaseResultJson t = null;
        try {
            t = getGson().fromJson(json, BaseResultJson.class);
        } catch (Exception e) {
        }
        return t;
    }

    /**
     * Only the lazily built instance disables HTML escaping; the instance set at class load uses
     * Gson's default settings.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().disableHtmlEscaping().create();
        }
        return gson;
    }

    /**
     * Returns null on any parse failure.
     */
    public static <T> T parseAs(String json, Class<T> type) {
        T t = null;
        try {
            t = getGson().fromJson(json, type);
        } catch (Exception e) {
        }
        return t;
    }

    /**
     * Has no try block, so any Gson exception goes to the caller's catch. Callers check that array
     * is not null before calling this.
     */
    public static ArrayList<?> parseList(JsonElement array, TypeToken<?> token) {
        ArrayList<?> t = null;
        Type type = token.getType();
        t = (ArrayList<?>) getGson().fromJson(array,
                type);
        return t;
    }

    /**
     * Parses the whole string once per field. If Gson returns null for empty input, the field
     * access throws a NullPointerException, and the catch installs the fallback envelope: success
     * false, errorCode -1, the server-error string resource and obj null. The fallback needs
     * ZaishenghuoApplication.instance to be set.
     */
    public static void fillBaseResult(BaseResultJson b, String json) {
        try {
            b.errorCode = getGson().fromJson(json, BaseResultJson.class).errorCode;
            b.success = getGson().fromJson(json, BaseResultJson.class).success;
            b.msg = getGson().fromJson(json, BaseResultJson.class).msg;
            b.obj = getGson().fromJson(json, BaseResultJson.class).obj;
        } catch (Exception e) {
            DebugLog.logError("JsonParser", "error json = " + json);
            b.success = false;
            b.errorCode = -1;
            b.msg = ZaishenghuoApplication.instance.getString(R.string.error_server);
            b.obj = null;
        }
    }

    /**
     * A primitive obj, such as a bare string or number, is left as it is, so the result holds only
     * the envelope.
     */
    public static CommonJson parseCommon(String json) {
        CommonJson t = new CommonJson();
        fillBaseResult(t, json);
        try {
            if (t.obj != null) {
                // parse the nested object as the result itself
                if (!t.obj.isJsonPrimitive()) {
                    // Gson builds a new object from obj, which holds none of the top-level
                    // envelope values. The second fillBaseResult writes the top-level success,
                    // errorCode, msg and obj back onto it, replacing anything obj itself
                    // contained.
                    t = getGson().fromJson(t.obj, CommonJson.class);
                    fillBaseResult(t, json);
                }
            }
        } catch (Exception e) {
            // Any failure while decoding obj discards the envelope already filled and returns
            // null.
            t = null;
        }
        return t;
    }


    /**
     * The whole response is mapped directly, with no envelope step. The result is null on failure
     * or on empty input.
     */
    public static MainRecyclingNew parseMainRecyclingNew(String json) {
        MainRecyclingNew t = null;
        try {
            t = getGson().fromJson(json, MainRecyclingNew.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Uses parseBaseResult instead of fillBaseResult. A null envelope makes t.obj throw, and the
     * catch turns that into a null return.
     */
    public static PhoneShopping parsePhoneShopping(String json) {
        PhoneShopping phoneShopping = new PhoneShopping();
        BaseResultJson t = parseBaseResult(json);
        try {
            if (t.obj != null) {
                phoneShopping = getGson().fromJson(t.obj, PhoneShopping.class);
            }
            phoneShopping.success = t.success;
            phoneShopping.errorCode = t.errorCode;
            // The nested msg wins unless it is blank. For example, if obj carries msg "" and the
            // top level carries "ok", the result's msg becomes "ok".
            if (FormatUtils.isBlank(phoneShopping.msg)) {
                phoneShopping.msg = t.msg;
            }
        } catch (Exception e) {
            phoneShopping = null;
        }
        return phoneShopping;
    }

    /**
     * The whole response is mapped directly, returning null on failure.
     */
    public static WXJson parseWx(String json) {
        WXJson t = null;
        try {
            t = getGson().fromJson(json, WXJson.class);
        } catch (Exception e) {
        }
        return t;
    }

    /**
     * Unlike parseCoupons, a list decode failure here returns null rather than the envelope-only
     * object.
     */
    public static CancelJson parseCancel(String json) {
        CancelJson t = new CancelJson();
        fillBaseResult(t, json);
        try {
            if (t.obj != null) {
                t.mCancelMsg = (ArrayList<CancelJson.CancelMsg>) parseList(t.obj, new TypeToken<ArrayList<CancelJson.CancelMsg>>() {
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }
        return t;
    }

    /**
     * The whole response is mapped in one step, so ProductsListJson itself declares obj as the
     * product list. On an exception the error is logged and t keeps whatever Gson assigned before
     * failing.
     */
    public static ProductsListJson parseProductsList(String json) {
        ProductsListJson t = null;
        try {
            t = getGson().fromJson(json, ProductsListJson.class);
            ArrayList<Product> products = t.obj;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("JsonParser", "" + e.toString());
        }
        return t;
    }

    /**
     * Same two-pass pattern as parseCommon, but with no primitive check: a primitive obj makes
     * Gson throw, and the method returns null.
     */
    public static Product parseProduct(String json) {
        Product b = new Product();
        fillBaseResult(b, json);
        try {
            if (b.obj != null) {
                b = getGson().fromJson(b.obj, Product.class);
                fillBaseResult(b, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = null;
        }
        return b;
    }

    /**
     * Two-pass decode of obj as RecycleInfo; returns null if that fails.
     */
    public static RecycleInfo parseRecycleInfo(String json) {
        RecycleInfo b = new RecycleInfo();
        fillBaseResult(b, json);
        try {
            if (b.obj != null) {
                b = getGson().fromJson(b.obj, RecycleInfo.class);
                fillBaseResult(b, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = null;
        }
        return b;
    }

    /**
     * Two-pass decode of obj as MainRecycling; returns null if that fails.
     */
    public static MainRecycling parseMainRecycling(String json) {
        MainRecycling b = new MainRecycling();
        fillBaseResult(b, json);
        try {
            if (b.obj != null) {
                b = getGson().fromJson(b.obj, MainRecycling.class);
                fillBaseResult(b, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = null;
        }
        return b;
    }

    /**
     * Decodes obj into mOrders and then refills the envelope on the same object. A list decode
     * failure returns null.
     */
    public static OrdersListJson parseOrdersList(String json) {
        OrdersListJson t = new OrdersListJson();
        fillBaseResult(t, json);
        try {
            if (t.obj != null) {
                t.mOrders = (ArrayList<Order>) parseList(t.obj, new TypeToken<ArrayList<Order>>() {
                });
                // The object is not replaced here, so this call only re-reads the same envelope
                // values.
                fillBaseResult(t, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }
        return t;
    }


    /**
     * Two-pass decode of obj as OrderPrepare; returns null if that fails.
     */
    public static OrderPrepare parseOrderPrepare(String json) {
        OrderPrepare b = new OrderPrepare();
        fillBaseResult(b, json);
        try {
            if (b.obj != null) {
                b = getGson().fromJson(b.obj, OrderPrepare.class);
                fillBaseResult(b, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = null;
        }
        return b;
    }

    /**
     * Decodes obj into reviews and then refills the envelope on the same object. A list decode
     * failure returns null.
     */
    public static ReviewsJson parseReviews(String json) {
        ReviewsJson t = new ReviewsJson();
        fillBaseResult(t, json);
        try {
            if (t.obj != null) {
                t.reviews = (ArrayList<Review>) parseList(t.obj, new TypeToken<ArrayList<Review>>() {
                });
                fillBaseResult(t, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }
        return t;
    }

    /**
     * Two-pass decode of obj as QuickPrepare; returns null if that fails.
     */
    public static QuickPrepare parseQuickPrepare(String json) {
        QuickPrepare b = new QuickPrepare();
        fillBaseResult(b, json);
        try {
            if (b.obj != null) {
                b = getGson().fromJson(b.obj, QuickPrepare.class);
                fillBaseResult(b, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = null;
        }
        return b;
    }

    /**
     * Two-pass decode of obj as QuickCreate; returns null if that fails.
     */
    public static QuickCreate parseQuickCreate(String json) {
        QuickCreate b = new QuickCreate();
        fillBaseResult(b, json);
        try {
            if (b.obj != null) {
                b = getGson().fromJson(b.obj, QuickCreate.class);
                fillBaseResult(b, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = null;
        }
        return b;
    }

    /**
     * obj is decoded as a list into mDistrict. A decode failure returns null.
     */
    public static AddressItemJson parseAddressItems(String json) {
        AddressItemJson t = new AddressItemJson();
        fillBaseResult(t, json);
        try {
            if (t.obj != null) {
                t.mDistrict = (ArrayList<AddressItem>) parseList(t.obj, new TypeToken<ArrayList<AddressItem>>() {
                });
                fillBaseResult(t, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }
        return t;
    }

    /**
     * Two-pass decode of obj as Order; returns null if that fails.
     */
    public static Order parseOrder(String json) {
        Order t = new Order();
        fillBaseResult(t, json);
        try {
            if (t.obj != null) {
                t = getGson().fromJson(t.obj, Order.class);
                fillBaseResult(t, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }
        return t;
    }

    /**
     * Two-pass decode of obj as ServiceOrder; returns null if that fails.
     */
    public static ServiceOrder parseServiceOrder(String json) {
        ServiceOrder t = new ServiceOrder();
        fillBaseResult(t, json);
        try {
            if (t.obj != null) {
                t = getGson().fromJson(t.obj, ServiceOrder.class);
                fillBaseResult(t, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }
        return t;
    }


    /**
     * A list decode failure is only printed, so callers get the envelope with mDetails unset
     * rather than null.
     */
    public static AccountDetails parseAccountDetails(String json) {
        AccountDetails b = new AccountDetails();
        fillBaseResult(b, json);
        try {
            if (b.obj != null) {
                b.mDetails = (ArrayList<AccountDetails.Detail>) parseList(b.obj, new TypeToken<ArrayList<AccountDetails.Detail>>() {
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Like parseAccountDetails, a failure leaves mHistorys unset and the envelope-only object is
     * still returned.
     */
    public static RecoveryHistorys parseRecoveryHistorys(String json) {
        RecoveryHistorys b = new RecoveryHistorys();
        fillBaseResult(b, json);
        try {
            if (b.obj != null) {
                b.mHistorys = (ArrayList<RecoveryHistorys.History>) parseList(b.obj, new TypeToken<ArrayList<RecoveryHistorys.History>>() {
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Unlike the Order-style parsers, a failure here is only printed. The envelope-only object
     * filled before the try is still returned, because the failing assignment never completes.
     */
    public static ServerHistory parseServerHistory(String json) {
        ServerHistory b = new ServerHistory();
        fillBaseResult(b, json);
        try {
            if (b.obj != null) {
                b = getGson().fromJson(b.obj, ServerHistory.class);
                fillBaseResult(b, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * A list decode failure leaves mCallStatu unset while the envelope is still returned.
     */
    public static CallStatus parseCallStatus(String json) {
        CallStatus b = new CallStatus();
        fillBaseResult(b, json);
        try {
            if (b.obj != null) {
                b.mCallStatu = (ArrayList<CallStatus.CallStatu>) parseList(b.obj, new TypeToken<ArrayList<CallStatus.CallStatu>>() {
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * A decode failure returns the envelope-only UserInfo rather than null, so its user fields
     * keep their defaults.
     */
    public static UserInfo parseUserInfo(String json) {
        UserInfo b = new UserInfo();
        fillBaseResult(b, json);
        try {
            if (b.obj != null) {
                b = getGson().fromJson(b.obj, UserInfo.class);
                fillBaseResult(b, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Same non-null failure behaviour as parseUserInfo: a decode failure still returns the
     * envelope-only Gift.
     */
    public static Gift parseGift(String json) {
        Gift b = new Gift();
        fillBaseResult(b, json);
        try {
            if (b.obj != null) {
                b = getGson().fromJson(b.obj, Gift.class);
                fillBaseResult(b, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Same non-null failure behaviour as parseUserInfo: a decode failure still returns the
     * envelope-only ServiceReview.
     */
    public static ServiceReview parseServiceReview(String json) {
        ServiceReview b = new ServiceReview();
        fillBaseResult(b, json);
        try {
            if (b.obj != null) {
                b = getGson().fromJson(b.obj, ServiceReview.class);
                fillBaseResult(b, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Same non-null failure behaviour as parseUserInfo: a decode failure still returns the
     * envelope-only CheckConpousJson.
     */
    public static CheckConpousJson parseCheckCoupons(String json) {
        CheckConpousJson b = new CheckConpousJson();
        fillBaseResult(b, json);
        try {
            if (b.obj != null) {
                b = getGson().fromJson(b.obj, CheckConpousJson.class);
                fillBaseResult(b, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }
}
