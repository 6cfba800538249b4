/*
 * Talks to the remote enterprise-user service through HttpUtils: login, demo sign-in with a
 * captcha, invitation, updates, status changes, deletion, and the filter choices for user lists.
 * Most calls check their arguments, send one request whose reply comes back as a Message, and then
 * either read its status and content directly or pass it to parseMessage. Login and demo sign-in
 * replace the embedded enterprise JSON in each returned user with the enterprise id, and keep its
 * name in enterpriseName. CustomerDao and DepartmentDao are fetched lazily and kept per instance.
 * The filter and order arrays are shared static constants.
 */
package ue.core.bas.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.apache.http.entity.StringEntity;

import ue.core.bas.entity.Department;
import ue.core.bas.entity.Enterprise;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.ContextUtils;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.vo.Message;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.LoginException;
import ue.core.getui.ClientInfo;

public final class EnterpriseUserDao extends BaseDao {

    /**
     * Log tag used only by the asynchronous callback in updateGetuiClientId.
     */
    private static String TAG = EnterpriseUserDao.class.getSimpleName();

    /**
     * Passed to toArray only to give the element type. Because it has zero length, toArray
     * allocates a new, correctly sized array on every call, so one shared instance is enough.
     */
    private static final EnterpriseUserVo[] emptyVos = new EnterpriseUserVo[0];

    /**
     * Keys for which getFieldFilterParameters returns entries. Department is the only key whose
     * choices come from a database query.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("department", "role",
            "enterprise_user_status");

    /**
     * Same keys without "department".
     */
    public static final List<String> managerFieldFilterParameterNames = Arrays.asList("role",
            "enterprise_user_status");

    /**
     * Fourteen fixed choices, one per role, each an equality filter on the role field.
     * Arrays.asList makes the list fixed-size, and getFieldFilterParameters returns it as is, so
     * callers cannot add or remove entries.
     */
    private static final List<FieldFilterParameter> roleFilterParameters = Arrays.asList(
            new FieldFilterParameter("role", "enterprise_user_role_boss", null, FieldFilter.eq("role",
                    EnterpriseUser.Role.boss)),
            new FieldFilterParameter("role", "enterprise_user_role_manager", null, FieldFilter.eq("role",
                    EnterpriseUser.Role.manager)),
            new FieldFilterParameter("role", "enterprise_user_role_manager2", null, FieldFilter.eq("role",
                    EnterpriseUser.Role.manager2)),
            new FieldFilterParameter("role", "enterprise_user_role_manager3", null, FieldFilter.eq("role",
                    EnterpriseUser.Role.manager3)),
            new FieldFilterParameter("role", "enterprise_user_role_director", null, FieldFilter.eq("role",
                    EnterpriseUser.Role.director)),
            new FieldFilterParameter("role", "enterprise_user_role_salesman", null, FieldFilter.eq("role",
                    EnterpriseUser.Role.salesman)),
            new FieldFilterParameter("role", "enterprise_user_role_factory_salesman", null, FieldFilter.eq("role",
                    EnterpriseUser.Role.factorySalesman)),
            new FieldFilterParameter("role", "enterprise_user_role_whkeeper", null, FieldFilter.eq("role",
                    EnterpriseUser.Role.whKeeper)),
            new FieldFilterParameter("role", "enterprise_user_role_purchaser", null, FieldFilter.eq("role",
                    EnterpriseUser.Role.purchaser)),
            new FieldFilterParameter("role", "enterprise_user_role_logistics", null, FieldFilter.eq("role",
                    EnterpriseUser.Role.logistics)),
            new FieldFilterParameter("role", "enterprise_user_role_bill_maker", null, FieldFilter.eq("role",
                    EnterpriseUser.Role.billMaker)),
            new FieldFilterParameter("role", "enterprise_user_role_shipper", null, FieldFilter.eq("role",
                    EnterpriseUser.Role.shipper)),
            new FieldFilterParameter("role", "enterprise_user_role_accountant", null, FieldFilter.eq("role",
                    EnterpriseUser.Role.accountant)),
            new FieldFilterParameter("role", "enterprise_user_role_other", null, FieldFilter.eq("role",
                    EnterpriseUser.Role.other)));

    /**
     * Three fixed status choices: incumbency, invited and resigned. The list is returned directly
     * for the "enterprise_user_status" key and is fixed-size like the role list.
     */
    private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(
            new FieldFilterParameter("enterprise_user_status", "enterprise_user_status_incumbency", null,
                    FieldFilter.eq("status", EnterpriseUser.Status.incumbency)),
            new FieldFilterParameter("enterprise_user_status", "enterprise_user_status_invited", null,
                    FieldFilter.eq("status", EnterpriseUser.Status.invited)),
            new FieldFilterParameter("enterprise_user_status", "enterprise_user_status_resigned", null,
                    FieldFilter.eq("status", EnterpriseUser.Status.resigned)));

    public static final FieldFilter[] incumbencyFilters = new FieldFilter[] { FieldFilter.eq("status",
            EnterpriseUser.Status.incumbency) };

    /**
     * Pairs the incumbency status filter with a salesman role filter.
     */
    public static final FieldFilter[] salesmanFilters = new FieldFilter[] {
            FieldFilter.eq("status", EnterpriseUser.Status.incumbency),
            FieldFilter.eq("role", EnterpriseUser.Role.salesman) };

    /**
     * Pairs the incumbency status filter with a shipper role filter.
     */
    public static final FieldFilter[] shipperFilters = new FieldFilter[] {
            FieldFilter.eq("status", EnterpriseUser.Status.incumbency),
            FieldFilter.eq("role", EnterpriseUser.Role.shipper) };

    /**
     * Holds only the incumbency status filter, the same content as incumbencyFilters, with no role
     * condition.
     */
    public static final FieldFilter[] purchaserFilters = new FieldFilter[] { FieldFilter.eq("status",
            EnterpriseUser.Status.incumbency) };

    public static final FieldOrder[] nameAscOrders = new FieldOrder[] { FieldOrder.asc("name") };

    private CustomerDao customerDao;

    private DepartmentDao departmentDao;

    /**
     * Created through DaoUtils on first use and then reused. Only update needs it, for the local
     * customer-salesman change.
     */
    private CustomerDao getCustomerDao() {
        if (this.customerDao == null)
            this.customerDao = DaoUtils.getInstance(context, CustomerDao.class);
        return this.customerDao;
    }

    /**
     * Created on first use and then reused. Only the "department" branch of
     * getFieldFilterParameters needs it.
     */
    private DepartmentDao getDepartmentDao() {
        if (this.departmentDao == null)
            this.departmentDao = DaoUtils.getInstance(context, DepartmentDao.class);
        return this.departmentDao;
    }

    public void delete(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");
        // deleteEntity receives the path pattern, media type and id, and the id fills the %s slot.
        deleteEntity("https://api.example:443/app/enterprise_user/%s",
                "application/vnd.ykx.enterprise_user-v1+json", id);
    }

    /**
     * Demo sign-in. It returns one user per element of the reply array. The list is empty, not
     * null, when the reply content is empty.
     */
    public List<EnterpriseUserVo> experience(String mobile, String captcha) throws DbException, HttpException,
            LoginException {
        checkStringNotEmpty(mobile, "Mobile is empty.");
        checkStringNotEmpty(captcha, "captcha is empty.");
        List<EnterpriseUserVo> EnterpriseUserVos = new ArrayList<EnterpriseUserVo>(2);

        HttpUtils.refresh(context);
        String url = String.format("https://api.example:443/app/demo/captcha/%s", captcha);
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", mobile);
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, url,
                "application/vnd.ykx.demo_captcha-v1+json", params);

        // A null reply raises LoginException with a null message. A non-zero status raises it with
        // the reply content as the message.
        if (message == null || message.getStatus() != 0)
            throw new LoginException(message == null ? null : message.getContent());
        String content = message.getContent();
        if (StringUtils.isNotEmpty(content)) {
            // The content is read as an array of JSON strings, and each string is parsed again
            // into a user. A null parse result raises LoginException carrying the raw content.
            List<String> enterpriseUserJsons = JSONUtils.parseArray(content, String.class);
            if (enterpriseUserJsons == null)
                throw new LoginException(content);
            for (String enterpriseUserJson : enterpriseUserJsons) {
                EnterpriseUserVo enterpriseUserVo = JSONUtils.parseObject(enterpriseUserJson,
                        EnterpriseUserVo.class);
                // The user's enterprise field holds an embedded enterprise JSON object at this
                // point. It is parsed and then overwritten with just the id, and the name moves to
                // enterpriseName.
                Enterprise enterprise = JSONUtils.parseObject(enterpriseUserVo.getEnterprise(),
                        Enterprise.class);
                enterpriseUserVo.setEnterprise(enterprise.getId());
                enterpriseUserVo.setEnterpriseName(enterprise.getName());
                EnterpriseUserVos.add(enterpriseUserVo);
            }
        }
        return EnterpriseUserVos;
    }

    public EnterpriseUserVo find(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");
        return getObject("https://api.example:443/app/enterprise_user/%s",
                "application/vnd.ykx.enterprise_user-v1+json", id, EnterpriseUserVo.class);
    }

    /**
     * Filters, orders and paging go straight to queryList, for example findPage(salesmanFilters,
     * nameAscOrders, pageable) for incumbent salesmen sorted by name.
     */
    public List<EnterpriseUserVo> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,
            Pageable pageable) throws DbException, HttpException {
        return queryList("https://api.example:443/app/enterprise_user",
                "application/vnd.ykx.enterprise_user-v1+json", fieldFilters, fieldOrders, pageable,
                EnterpriseUserVo.class);
    }

    /**
     * A switch on a null String throws NullPointerException, so key must not be null. Any unknown
     * key yields an empty list.
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String key) throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters;
        switch (key) {
        case "enterprise_user_status":
            fieldFilterParameters = statusFilterParameters;
            break;
        case "role":
            fieldFilterParameters = roleFilterParameters;
            break;
        case "department":
            // Departments are read in creation-date order. Each becomes one choice under the same
            // key, with the department name as its third argument and an equality filter on name
            // with the extra "d" argument.
            List<Department> departments = getDepartmentDao().findList(
                    new FieldOrder[] { DepartmentDao.createDateAscOrders });
            if (CollectionUtils.isNotEmpty(departments)) {
                fieldFilterParameters = new ArrayList<FieldFilterParameter>(departments.size());
                for (Department department : departments) {
                    String name = department.getName();
                    fieldFilterParameters.add(new FieldFilterParameter(key, null, name, FieldFilter.eq("name",
                            name, "d")));
                }
            } else {
                fieldFilterParameters = null;
            }
            break;
        default:
            fieldFilterParameters = null;
        }
        // Both null outcomes (no departments, unknown key) become an empty list, so callers never
        // receive null.
        return fieldFilterParameters == null ? Collections.<FieldFilterParameter> emptyList()
                : fieldFilterParameters;
    }

    /**
     * Sends mobile, password, the device IMEI and the push client id. It returns null, not an
     * empty array, when the reply status is 0 but the content is empty.
     */
    public EnterpriseUserVo[] login(String mobile, String password) throws DbException, HttpException,
            LoginException {
        checkStringNotEmpty(mobile, "Mobile is empty.");
        checkStringNotEmpty(password, "Password is empty.");

        EnterpriseUserVo[] enterpriseUserVos = null;
        HttpUtils.refresh(context);
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("password", password);
        params.addBodyParameter("imei", ContextUtils.getImei(context));
        params.addBodyParameter("getuiClientId", ClientInfo.getClientId());
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST,
                "https://api.example:443/app/enterprise_user/authenticate",
                "application/vnd.ykx.enterprise_user-v1+json", params);

        // Unlike experience, every failure here raises LoginException with no message. The
        // server's content is not passed on.
        if (message == null || message.getStatus() != 0)
            throw new LoginException();
        String content = message.getContent();
        if (StringUtils.isNotEmpty(content)) {
            // A leading "[" decides the reply shape. For example, "[{..},{..}]" yields a
            // two-element array, and "{..}" yields a one-element array.
            if (content.startsWith("[")) {
                List<EnterpriseUserVo> enterpriseUserVoList = JSONUtils.parseArray(content,
                        EnterpriseUserVo.class);
                // An empty or unparsable array is treated as a failed login rather than returned
                // as an empty array.
                if (CollectionUtils.isEmpty(enterpriseUserVoList)) {
                    throw new LoginException();
                } else {
                    enterpriseUserVos = enterpriseUserVoList.toArray(emptyVos);
                }
            } else {
                EnterpriseUserVo enterpriseUserVo = JSONUtils.parseObject(content, EnterpriseUserVo.class);
                if (enterpriseUserVo == null)
                    throw new LoginException();
                enterpriseUserVos = new EnterpriseUserVo[] { enterpriseUserVo };
            }
            // Same flattening as in experience: the embedded enterprise JSON becomes its id plus
            // enterpriseName.
            for (EnterpriseUserVo enterpriseUserVo : enterpriseUserVos) {
                Enterprise enterprise = JSONUtils.parseObject(enterpriseUserVo.getEnterprise(),
                        Enterprise.class);
                enterpriseUserVo.setEnterprise(enterprise.getId());
                enterpriseUserVo.setEnterpriseName(enterprise.getName());
            }
        }
        return enterpriseUserVos;
    }

    public void reinvite(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");
        String url = String.format("https://api.example:443/app/enterprise_user/%s/reinvite", id);
        // A PUT with no body. Only the id in the path selects the user.
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url,
                "application/vnd.ykx.enterprise_user-v1+json");
        parseMessage(message);
    }

    public void saveAndInvite(EnterpriseUser enterpriseUser) throws DbException, HttpException,
            AlreadyExistsException {
        // The caller's object is changed before the request is sent: its status becomes invited
        // and its enterprise is cleared. These changes remain even if the request fails.
        checkNotNull(enterpriseUser, "Enterprise user is null.");

        enterpriseUser.setStatus(EnterpriseUser.Status.invited);
        enterpriseUser.setEnterprise(null);

        RequestParams params = new RequestParams();
        String json = JSONUtils.toJSONString(enterpriseUser);
        try {
            // The whole user is sent as a UTF-8 JSON body, not as form fields.
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (UnsupportedCharsetException e) {
        }
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST,
                "https://api.example:443/app/enterprise_user", "application/vnd.ykx.enterprise_user-v1+json",
                params);

        // 103: the mobile number is already registered
        if (message != null && message.getStatus() == 103)
            throw new AlreadyExistsException(enterpriseUser.getMobile(), message.getContent());
        // The status-103 check comes before this call, so it wins over parseMessage. The string
        // parseMessage returns becomes the caller's id. An empty result leaves the existing id
        // untouched.
        String enterpriseUserId = parseMessage(message);
        if (StringUtils.isNotEmpty(enterpriseUserId))
            enterpriseUser.setId(enterpriseUserId);
    }

    /**
     * Posts only the mobile number to the demo captcha endpoint. This is the same endpoint to
     * which experience later appends a captcha. Failure here raises DbException, not
     * LoginException.
     */
    public void sendExperienceCaptcha(String mobile) throws DbException, HttpException {
        checkStringNotEmpty(mobile, "Mobile is empty.");
        HttpUtils.refresh(context);
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", mobile);
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST,
                "https://api.example:443/app/demo/captcha", "application/vnd.ykx.demo_captcha-v1+json",
                params);
        if (message == null || message.getStatus() != 0)
            throw new DbException();
    }

    /**
     * A null customerIds sends no query parameter and makes no local customer change. An empty
     * list is still serialized and passed to updateCustomerSalesman.
     */
    public void update(EnterpriseUser enterpriseUser, List<String> customerIds) throws DbException,
            HttpException {
        checkNotNull(enterpriseUser, "Enterprise user is null.");
        checkStringNotEmpty(enterpriseUser.getId(), "Enterprise user ID is empty.");
        // The enterprise is cleared on the caller's object before serialization, as in
        // saveAndInvite.
        enterpriseUser.setEnterprise(null);
        String url = String.format("https://api.example:443/app/enterprise_user/%s", enterpriseUser.getId());
        RequestParams params = new RequestParams();

        String json = JSONUtils.toJSONString(enterpriseUser);
        try {
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (UnsupportedCharsetException e) {
        }

        // Customer ids travel as JSON array text in the query string, separate from the JSON body.
        if (customerIds != null)
            params.addQueryStringParameter("customerIds", JSONUtils.toJSONString(customerIds));
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url,
                "application/vnd.ykx.enterprise_user-v1+json", params);

        // Runs after the request returns but before parseMessage checks the reply. The local
        // customer change therefore happens whatever that check finds.
        if (customerIds != null)
            getCustomerDao().updateCustomerSalesman(enterpriseUser, customerIds);

        parseMessage(message);
    }

    /**
     * Returns immediately. The request runs asynchronously, and its outcome is only logged, so
     * callers get no success or failure signal.
     */
    public void updateGetuiClientId(String id) {
        String url = String.format("https://api.example:443/app/enterprise_user/getui_client_id/%s", id);
        RequestCallBack<String> callback = new RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String msg) {
                LogUtils.e(TAG, msg, e);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(TAG, responseInfo.result);
            }
        };
        HttpUtils.send(context, HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.enterprise_user-v1+json",
                callback);
    }

    public void updateStatus(String id, EnterpriseUser.Status status) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");
        // The status is inserted into the path through its toString. A null status becomes the
        // literal text "null" in the URL.
        String url = String.format("https://api.example:443/app/enterprise_user/%s/status/%s", id, status);
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url,
                "application/vnd.ykx.enterprise_user-v1+json");
        parseMessage(message);
    }
}
