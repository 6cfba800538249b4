package ue.ykx.logistics_application.model;

import ue.core.bas.entity.EnterpriseUser;

/**
 * Actions behind the rows of the logistics "other" tab. Each row opens what the current role
 * shows on it.
 */
public interface LogisticalOtherFragmentModelInterface {

    EnterpriseUser.Role getUsersRole();

    void processItem_00OnClickEvent();

    void processItem_01OnClickEvent();

    void processItem_02OnClickEvent();

    void processItem_03OnClickEvent();

    void processItem_04OnClickEvent();

    void processItem_05OnClickEvent();

    void processItem_06OnClickEvent();

    void processItem_07OnClickEvent();

    void processItem_08OnClickEvent();
}
