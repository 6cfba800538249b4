/*
 * Keeps the signed-in user's session identity, enterprise and permission flags in static fields,
 * each backed by an encrypted shared-preferences entry in the "principal" file. Getters load a
 * field from preferences only when it is null in memory and then cache it. Setters assign the
 * field and persist it unless experience mode is on. save installs a whole user after login and
 * clears the local database when the user, enterprise or role differs from the previous login;
 * refresh updates a subset; logout nulls the session fields. isAuthenticated checks that the
 * loaded values form a complete session.
 */
package ue.core.common.util;

import android.content.Context;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.db.SQLiteOpenHelper;

/**
 * All state is static, so every caller in the process shares one principal, and reads and writes
 * are not synchronized.
 */
public final class PrincipalUtils {

    private static String enterpriseId;

    private static String enterpriseName;

    /**
     * The Boolean flags use null to mean "not loaded yet". A null from storage therefore stays
     * null and is looked up again on every later getter call.
     */
    private static Boolean enableBillingReturnOrder;

    private static Boolean enableDeleteOrder;

    private static Boolean enableUpdateOrder;

    private static Boolean boss;

    /**
     * Stored as a string and read back through LoginAuthorization.valueOf, so the persisted text
     * must be a name that valueOf accepts.
     */
    private static LoginAuthorization loginAuthorization;

    private static String lastId;

    private static String lastEnterpriseId;

    private static EnterpriseUser.Role lastRole;

    private static String lastBrand;

    private static String lastWarehouse;

    /**
     * Held in memory only. No preferences key backs it, so it is null after a process restart
     * until setRoleAppPermissionList is called again.
     */
    private static List<RoleAppPermission> roleAppPermissionList;

    private static String accessToken;

    private static Boolean enablePriceChange;

    private static String id;

    private static String innerCode;

    private static String mobile;

    private static String name;

    // In experience mode values are kept in memory only and not persisted
    private static boolean experience;

    static {
        // Persistence is on by default, so setters write to preferences until save is called with
        // experience set to true.
        PrincipalUtils.experience = false;
    }

    private PrincipalUtils() {
    }

    /**
     * BooleanUtils.toStringTrueFalse stores "true" or "false", which are the exact strings isBoss
     * compares against. A null argument is passed through as null.
     */
    private static void setBoss(final Context context, final Boolean isBoss) {
        PrincipalUtils.boss = isBoss;
        if (!PrincipalUtils.experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "isBoss", BooleanUtils.toStringTrueFalse(isBoss));
        }
    }

    private static void setLastRole(final Context context, final EnterpriseUser.Role lastRole) {
        PrincipalUtils.lastRole = lastRole;
        if (!PrincipalUtils.experience) {
            // getLastRole rebuilds this with EnterpriseUser.Role.valueOf, so the stored string
            // must match the constant name, or the role reads back as null.
            SharedPreferencesUtils.putCryptographicString(context, "principal", "lastRole", ObjectUtils.toString(lastRole, (String) null));
        }
    }

    private static void setLoginAuthorization(final Context context, final LoginAuthorization loginAuthorization) {
        PrincipalUtils.loginAuthorization = loginAuthorization;
        if (!PrincipalUtils.experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "loginAuthorization", ObjectUtils.toString(loginAuthorization, (String) null));
        }
    }

    private static void setEnablePriceChange(final Context context, final Boolean enablePriceChange) {
        PrincipalUtils.enablePriceChange = enablePriceChange;
        if (!PrincipalUtils.experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "enablePriceChange", ObjectUtils.toString(enablePriceChange, (String) null));
        }
    }

    private static void setEnableBillingReturnOrder(final Context context, final Boolean flag) {
        PrincipalUtils.enableBillingReturnOrder = flag;
        if (!PrincipalUtils.experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "enableBillingReturnOrder", ObjectUtils.toString(flag, (String) null));
        }
    }

    private static void setEnableDeleteOrder(final Context context, final Boolean flag) {
        PrincipalUtils.enableDeleteOrder = flag;
        if (!PrincipalUtils.experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "enableDeleteOrder", ObjectUtils.toString(flag, (String) null));
        }
    }

    private static void setEnableUpdateOrder(final Context context, final Boolean flag) {
        PrincipalUtils.enableUpdateOrder = flag;
        if (!PrincipalUtils.experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "enableUpdateOrder", ObjectUtils.toString(flag, (String) null));
        }
    }

    /**
     * A null token is re-read from preferences on every call. Once stored, the value is served
     * from memory, so changes made directly in preferences are not seen.
     */
    public static String getAccessToken(final Context context) {
        if (PrincipalUtils.accessToken == null) {
            PrincipalUtils.accessToken = SharedPreferencesUtils.getCryptographicString(context, "principal", "accessToken", (String) null);
        }
        return PrincipalUtils.accessToken;
    }

    /**
     * Maps only the exact strings "true" and "false". Any other stored text leaves the field null,
     * so callers must expect null and must not unbox the result blindly.
     */
    public static Boolean getEnableBillingReturnOrder(final Context context) {
        if (PrincipalUtils.enableBillingReturnOrder == null) {
            final String cryptographicString = SharedPreferencesUtils.getCryptographicString(context, "principal", "enableBillingReturnOrder", (String) null);
            if (cryptographicString != null) {
                if (Boolean.TRUE.toString().equals(cryptographicString)) {
                    PrincipalUtils.enableBillingReturnOrder = true;
                } else if (Boolean.FALSE.toString().equals(cryptographicString)) {
                    PrincipalUtils.enableBillingReturnOrder = false;
                }
            }
        }
        return PrincipalUtils.enableBillingReturnOrder;
    }

    public static Boolean getEnableDeleteOrder(final Context context) {
        if (PrincipalUtils.enableDeleteOrder == null) {
            final String cryptographicString = SharedPreferencesUtils.getCryptographicString(context, "principal", "enableDeleteOrder", (String) null);
            if (cryptographicString != null) {
                if (Boolean.TRUE.toString().equals(cryptographicString)) {
                    PrincipalUtils.enableDeleteOrder = true;
                } else if (Boolean.FALSE.toString().equals(cryptographicString)) {
                    PrincipalUtils.enableDeleteOrder = false;
                }
            }
        }
        return PrincipalUtils.enableDeleteOrder;
    }

    public static Boolean getEnablePriceChange(final Context context) {
        if (PrincipalUtils.enablePriceChange == null) {
            final String cryptographicString = SharedPreferencesUtils.getCryptographicString(context, "principal", "enablePriceChange", (String) null);
            if (cryptographicString != null) {
                if (Boolean.TRUE.toString().equals(cryptographicString)) {
                    PrincipalUtils.enablePriceChange = true;
                } else if (Boolean.FALSE.toString().equals(cryptographicString)) {
                    PrincipalUtils.enablePriceChange = false;
                }
            }
        }
        return PrincipalUtils.enablePriceChange;
    }

    public static Boolean getEnableUpdateOrder(final Context context) {
        if (PrincipalUtils.enableUpdateOrder == null) {
            final String cryptographicString = SharedPreferencesUtils.getCryptographicString(context, "principal", "enableUpdateOrder", (String) null);
            if (cryptographicString != null) {
                if (Boolean.TRUE.toString().equals(cryptographicString)) {
                    PrincipalUtils.enableUpdateOrder = true;
                } else if (Boolean.FALSE.toString().equals(cryptographicString)) {
                    PrincipalUtils.enableUpdateOrder = false;
                }
            }
        }
        return PrincipalUtils.enableUpdateOrder;
    }

    public static String getEnterpriseId(final Context context) {
        if (PrincipalUtils.enterpriseId == null) {
            PrincipalUtils.enterpriseId = SharedPreferencesUtils.getCryptographicString(context, "principal", "enterpriseId", (String) null);
        }
        return PrincipalUtils.enterpriseId;
    }

    public static String getEnterpriseName(final Context context) {
        if (PrincipalUtils.enterpriseName == null) {
            PrincipalUtils.enterpriseName = SharedPreferencesUtils.getCryptographicString(context, "principal", "enterpriseName", (String) null);
        }
        return PrincipalUtils.enterpriseName;
    }

    public static String getId(final Context context) {
        if (PrincipalUtils.id == null) {
            PrincipalUtils.id = SharedPreferencesUtils.getCryptographicString(context, "principal", "id", (String) null);
        }
        return PrincipalUtils.id;
    }

    public static String getInnerCode(final Context context) {
        if (PrincipalUtils.innerCode == null) {
            PrincipalUtils.innerCode = SharedPreferencesUtils.getCryptographicString(context, "principal", "innerCode", (String) null);
        }
        return PrincipalUtils.innerCode;
    }

    public static String getLastBrand(final Context context) {
        if (PrincipalUtils.lastBrand == null) {
            PrincipalUtils.lastBrand = SharedPreferencesUtils.getCryptographicString(context, "principal", "lastBrand", (String) null);
        }
        return PrincipalUtils.lastBrand;
    }

    public static String getLastEnterpriseId(final Context context) {
        if (PrincipalUtils.lastEnterpriseId == null) {
            PrincipalUtils.lastEnterpriseId = SharedPreferencesUtils.getCryptographicString(context, "principal", "lastEnterpriseId", (String) null);
        }
        return PrincipalUtils.lastEnterpriseId;
    }

    public static String getLastId(final Context context) {
        if (PrincipalUtils.lastId == null) {
            PrincipalUtils.lastId = SharedPreferencesUtils.getCryptographicString(context, "principal", "lastId", (String) null);
        }
        return PrincipalUtils.lastId;
    }

    public static EnterpriseUser.Role getLastRole(final Context context) {
        if (PrincipalUtils.lastRole == null) {
            final String cryptographicString = SharedPreferencesUtils.getCryptographicString(context, "principal", "lastRole", (String) null);
            if (cryptographicString != null) {
                try {
                    // An unrecognised role name is swallowed, leaving lastRole null. save then
                    // treats the next login as a different role and clears the database.
                    PrincipalUtils.lastRole = EnterpriseUser.Role.valueOf(cryptographicString);
                } catch (IllegalArgumentException ex) {}
            }
        }
        return PrincipalUtils.lastRole;
    }

    public static String getLastWarehouse(final Context context) {
        if (PrincipalUtils.lastWarehouse == null) {
            PrincipalUtils.lastWarehouse = SharedPreferencesUtils.getCryptographicString(context, "principal", "lastWarehouse", (String) null);
        }
        return PrincipalUtils.lastWarehouse;
    }

    /**
     * When no authorization is stored, it is derived from the isBoss entry and written back. For
     * example, stored isBoss "true" yields mgmtApp and "false" yields salesmanApp. If isBoss is
     * also absent, the result is null.
     */
    public static LoginAuthorization getLoginAuthorization(final Context context) {
        if (PrincipalUtils.loginAuthorization == null) {
            final String cryptographicString = SharedPreferencesUtils.getCryptographicString(context, "principal", "loginAuthorization", (String) null);
            if (cryptographicString != null) {
                try {
                    // A stored string that valueOf rejects leaves the field null, and the isBoss
                    // fallback is not tried in this branch.
                    PrincipalUtils.loginAuthorization = LoginAuthorization.valueOf(cryptographicString);
                } catch (IllegalArgumentException ex) {}
            } else {
                final Boolean boss = isBoss(context);
                if (boss != null) {
                    PrincipalUtils.loginAuthorization = (boss ? LoginAuthorization.mgmtApp : LoginAuthorization.salesmanApp);
                    setLoginAuthorization(context, PrincipalUtils.loginAuthorization);
                }
            }
        }
        return PrincipalUtils.loginAuthorization;
    }

    public static String getMobile(final Context context) {
        if (PrincipalUtils.mobile == null) {
            PrincipalUtils.mobile = SharedPreferencesUtils.getCryptographicString(context, "principal", "mobile", (String) null);
        }
        return PrincipalUtils.mobile;
    }

    public static String getName(final Context context) {
        if (PrincipalUtils.name == null) {
            PrincipalUtils.name = SharedPreferencesUtils.getCryptographicString(context, "principal", "name", (String) null);
        }
        return PrincipalUtils.name;
    }

    /**
     * Unlike the other getters, there is no preferences fallback, so this can be null even while
     * authenticated.
     */
    public static List<RoleAppPermission> getRoleAppPermissionList() {
        return PrincipalUtils.roleAppPermissionList;
    }

    private static void setAccessToken(final Context context, final String accessToken) {
        PrincipalUtils.accessToken = accessToken;
        if (!PrincipalUtils.experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "accessToken", accessToken);
        }
    }

    /**
     * Requires the token, user id and enterprise id to be exactly 32 characters, and name, inner
     * code and login authorization to be non-null. For example, a 31-character token returns
     * false. Mobile and enterprise name are not checked. Repeated getter calls hit the cache after
     * the first load.
     */
    public static boolean isAuthenticated(final Context context) {
        return getAccessToken(context) != null && getAccessToken(context).length() == 32 && getId(context) != null && getId(context).length() == 32 && getName(context) != null && getInnerCode(context) != null && getEnterpriseId(context) != null && getEnterpriseId(context).length() == 32 && getLoginAuthorization(context) != null;
    }

    @Deprecated
    public static Boolean isBoss(final Context context) {
        // Uses the same lazy "true"/"false" parsing as the enable flags. getLoginAuthorization
        // also calls this to derive an authorization when none is stored.
        if (PrincipalUtils.boss == null) {
            final String cryptographicString = SharedPreferencesUtils.getCryptographicString(context, "principal", "isBoss", (String) null);
            if (cryptographicString != null) {
                if (Boolean.TRUE.toString().equals(cryptographicString)) {
                    PrincipalUtils.boss = true;
                } else if (Boolean.FALSE.toString().equals(cryptographicString)) {
                    PrincipalUtils.boss = false;
                }
            }
        }
        return PrincipalUtils.boss;
    }

    public static boolean isExperience() {
        return PrincipalUtils.experience;
    }

    /**
     * Returns true if the current authorization equals any argument. Matching is in argument
     * order, so a null entry throws only if it is reached. For example, (mgmtApp, null) returns
     * true when the current value is mgmtApp. With no stored authorization the result is false.
     */
    public static boolean isLoginAuthorizationIn(final Context context, final LoginAuthorization... array) {
        if (ArrayUtils.isEmpty(array)) {
            // An empty or null varargs array is rejected up front rather than silently returning
            // false.
            throw new IllegalArgumentException("LoginAuthorization cannot be empty");
        }
        // Read once before the loop, so the lazy load and any isBoss fallback run at most once per
        // call.
        final LoginAuthorization loginAuthorization = getLoginAuthorization(context);
        for (final LoginAuthorization loginAuthorization2 : array) {
            if (loginAuthorization2 == null) {
                throw new IllegalArgumentException("LoginAuthorization cannot be null");
            }
            if (loginAuthorization2.equals(loginAuthorization)) {
                return true;
            }
        }
        return false;
    }

    private static void setId(final Context context, final String id) {
        PrincipalUtils.id = id;
        if (!PrincipalUtils.experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "id", id);
        }
    }

    private static void setName(final Context context, final String name) {
        PrincipalUtils.name = name;
        if (!PrincipalUtils.experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "name", name);
        }
    }

    private static void setMobile(final Context context, final String mobile) {
        PrincipalUtils.mobile = mobile;
        if (!PrincipalUtils.experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "mobile", mobile);
        }
    }

    /**
     * Clears only the session fields. The last-* values, lastRole, brand, warehouse, enable flags
     * and role permission list are kept, so the next save can compare the new login against the
     * previous one. In experience mode only the in-memory values are nulled, so the getters can
     * reload the stored entries afterwards.
     */
    public static void logout(final Context context) {
        setAccessToken(context, null);
        setId(context, null);
        setName(context, null);
        setMobile(context, null);
        setInnerCode(context, null);
        setEnterpriseId(context, null);
        setEnterpriseName(context, null);
        setBoss(context, null);
        // Clearing the stored authorization together with isBoss matters. If isBoss remained,
        // getLoginAuthorization would rebuild an authorization from it.
        setLoginAuthorization(context, null);
    }

    private static void setInnerCode(final Context context, final String innerCode) {
        PrincipalUtils.innerCode = innerCode;
        if (!PrincipalUtils.experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "innerCode", innerCode);
        }
    }

    private static void setEnterpriseId(final Context context, final String enterpriseId) {
        PrincipalUtils.enterpriseId = enterpriseId;
        if (!PrincipalUtils.experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "enterpriseId", enterpriseId);
        }
    }

    private static void setLastId(final Context context, final String lastId) {
        PrincipalUtils.lastId = lastId;
        if (!PrincipalUtils.experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "lastId", lastId);
        }
    }

    private static void setLastEnterpriseId(final Context context, final String lastEnterpriseId) {
        PrincipalUtils.lastEnterpriseId = lastEnterpriseId;
        if (!PrincipalUtils.experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "lastEnterpriseId", lastEnterpriseId);
        }
    }

    private static void setLastBrand(final Context context, final String lastBrand) {
        PrincipalUtils.lastBrand = lastBrand;
        if (!PrincipalUtils.experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "lastBrand", ObjectUtils.toString(lastBrand, (String) null));
        }
    }

    private static void setLastWarehouse(final Context context, final String lastWarehouse) {
        PrincipalUtils.lastWarehouse = lastWarehouse;
        if (!PrincipalUtils.experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "lastWarehouse", ObjectUtils.toString(lastWarehouse, (String) null));
        }
    }

    /**
     * A null user is ignored. Token, user id and enterprise id are left alone, so the session
     * stays authenticated. Enterprise name is updated only when a richer EnterpriseUserVo is
     * passed.
     */
    public static void refresh(final Context context, final EnterpriseUser user) {
        if (user != null) {
            setName(context, user.getName());
            setMobile(context, user.getMobile());
            setInnerCode(context, user.getInnerCode());
            // Updating lastRole here means a later save with the same role will not trigger a
            // database clean.
            setLastRole(context, user.getRole());
            if (user instanceof EnterpriseUserVo) {
                setEnterpriseName(context, ((EnterpriseUserVo) user).getEnterpriseName());
            }
        }
    }

    /**
     * The argument must be non-null with a non-null id, enterprise and role, because their equals
     * methods are called directly. On a first login all last-* values are null, so the comparison
     * fails and the database is cleaned.
     */
    public static void save(final Context context, final EnterpriseUserVo enterpriseUserVo, final boolean experience) {
        // Must run before setLastId, setLastEnterpriseId and setLastRole below, which overwrite
        // the previous values it compares against. Any single difference in user, enterprise or
        // role clears the local database.
        if (!enterpriseUserVo.getId().equals(getLastId(context)) || !enterpriseUserVo.getEnterprise().equals(getLastEnterpriseId(context)) || !enterpriseUserVo.getRole().equals(getLastRole(context))) {
            SQLiteOpenHelper.cleanDb();
        }
        // Set before the setters, so every write below follows the new mode. Entries persisted by
        // an earlier non-experience session stay in preferences untouched.
        PrincipalUtils.experience = experience;
        setAccessToken(context, enterpriseUserVo.getAppAccessToken());
        setId(context, enterpriseUserVo.getId());
        setName(context, enterpriseUserVo.getName());
        setMobile(context, enterpriseUserVo.getMobile());
        setInnerCode(context, enterpriseUserVo.getInnerCode());
        setEnterpriseId(context, enterpriseUserVo.getEnterprise());
        setEnterpriseName(context, enterpriseUserVo.getEnterpriseName());
        // Boss is true only for mgmtApp. Any other or null authorization stores false rather than
        // null.
        setBoss(context, LoginAuthorization.mgmtApp.equals(enterpriseUserVo.getAppLoginAuthorization()));
        setLoginAuthorization(context, enterpriseUserVo.getAppLoginAuthorization());
        // These last-* values outlive logout and serve as the baseline for the comparison at the
        // top of the next save.
        setLastId(context, enterpriseUserVo.getId());
        setLastEnterpriseId(context, enterpriseUserVo.getEnterprise());
        setLastRole(context, enterpriseUserVo.getRole());
        setLastBrand(context, enterpriseUserVo.getBrand());
        setLastWarehouse(context, enterpriseUserVo.getWarehouse());
        setEnablePriceChange(context, enterpriseUserVo.getEnablePriceChange());
        setEnableBillingReturnOrder(context, enterpriseUserVo.getEnableBillingReturnOrder());
        setEnableDeleteOrder(context, enterpriseUserVo.getEnableDeleteOrder());
        setEnableUpdateOrder(context, enterpriseUserVo.getEnableUpdateOrder());
    }

    /**
     * Public, unlike the other setters, so enterprise name can be changed on its own while
     * following the same experience-mode persistence rule.
     */
    public static void setEnterpriseName(final Context context, final String enterpriseName) {
        PrincipalUtils.enterpriseName = enterpriseName;
        if (!PrincipalUtils.experience) {
            SharedPreferencesUtils.putCryptographicString(context, "principal", "enterpriseName", enterpriseName);
        }
    }

    /**
     * Stores the given list reference without copying, and logout does not clear it.
     */
    public static void setRoleAppPermissionList(List<RoleAppPermission> list) {
        PrincipalUtils.roleAppPermissionList = list;
    }

}
