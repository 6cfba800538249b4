/*
 * Prepares a Feedback for submission and posts it as JSON with the feedback media type. The object
 * is checked for null, stamped with the current principal's id, and its text fields are normalised
 * before postEntity sends it.
 */
package ue.core.sys.dao;

import org.apache.http.HttpException;

import ue.core.common.dao.BaseDao;
import ue.core.common.util.DateUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.sys.entity.Feedback;

/**
 * 信息反馈数据访问
 */
public final class FeedbackDao extends BaseDao {

    /**
     * 提交信息反馈：
     *
     * <pre>
     * POST /app/feedback/submit_feedback
     * </pre>
     */
    public void save(Feedback feedback) throws DbException, HttpException {
        checkNotNull(feedback, "Feedback is null.");
        DateUtils.now();
        // Replaces any enterpriseUser the caller set with the principal id read from the context.
        feedback.setEnterpriseUser(PrincipalUtils.getId(context));
        // Content, mobile and remark each pass through TypeUtils.toNullIfEmpty, and the results
        // are written back into the same object that is then posted.
        feedback.setContent(TypeUtils.toNullIfEmpty(feedback.getContent()));
        feedback.setMobile(TypeUtils.toNullIfEmpty(feedback.getMobile()));
        feedback.setRemark(TypeUtils.toNullIfEmpty(feedback.getRemark()));
        postEntity("https://app-server.example:443/app/feedback/submit_feedback", "application/vnd.ykx.feedback-v1+json", feedback);
    }
}
