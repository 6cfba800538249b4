/*
 * Declares nine row click handlers, processItem_00OnClickEvent through processItem_08OnClickEvent,
 * plus role accessors that drive row style and text.
 */
package ue.ykx.logistics_application.controller;

import ue.core.bas.entity.EnterpriseUser;

/**
 * Controller of the logistics "other" tab: the row clicks and the user role.
 */
public interface LogisticalOtherFragmentControllerInterface {

    void processItem_00OnClickEvent();

    void processItem_01OnClickEvent();

    void processItem_02OnClickEvent();

    void processItem_03OnClickEvent();

    void processItem_04OnClickEvent();

    void processItem_05OnClickEvent();

    void processItem_06OnClickEvent();

    void processItem_07OnClickEvent();

    void processItem_08OnClickEvent();

    void checkUsersRole();

    void setUsersRole(EnterpriseUser.Role r);

    void setViewStyleAndViewInformationByUsersRole();

    /**
     * Takes the role as an argument, while setViewStyleAndViewInformationByUsersRole takes none.
     */
    void setItemStyleAndInformationByUsersRole(EnterpriseUser.Role r);
}
