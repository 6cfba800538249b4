/*
 * Extends the inspection image detail entity with a cloneable isNew flag, which stays false until
 * setIsNew(true).
 */
package ue.core.bas.vo;

import ue.core.bas.entity.InspectionImageDtl;

public final class InspectionImageDtlVo extends InspectionImageDtl implements Cloneable {
    private boolean isNew;

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean aNew) {
        isNew = aNew;
    }
}
