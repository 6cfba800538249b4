/*
 * Keeps one named category of inspection photos with a shared remark, storing the entries in a
 * list that starts as a single null slot. Both add methods insert just before the last slot,
 * getData returns the entries without nulls, and setRemarks pushes the remark into every stored
 * entry.
 */
package ue.ykx.other.photograph.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.InspectionImageDtlVo;
import ue.core.common.util.UUIDUtils;

/**
 * 照片明细类
 *
 */
public class PhotoDtl {

    private String mName;

    private String remarks;

    private List<InspectionImageDtlVo> inspectionImageDtls;


    /**
     * Seeds the trailing null slot, so an empty category has size 1, which the remark check in the
     * object add relies on.
     */
    public PhotoDtl(String name) {
        this.mName = name;
        this.inspectionImageDtls = new ArrayList<>();
        this.inspectionImageDtls.add(null);
    }

    public void addInspectionImageDtl(String filePath) {
        InspectionImageDtlVo inspectionImageDtl = new InspectionImageDtlVo();
        inspectionImageDtl.setId(UUIDUtils.generate());
        inspectionImageDtl.setImageUrl(filePath);
        inspectionImageDtl.setIsNew(true);
        inspectionImageDtl.setRemark(this.remarks);
        inspectionImageDtl.setCategoryName(mName);
        // Inserting at size-1 keeps the slot last: [null] becomes [A, null], then [A, B, null].
        inspectionImageDtls.add(this.inspectionImageDtls.size()-1,inspectionImageDtl);
    }

    public void addInspectionImageDtl(InspectionImageDtlVo inspectionImageDtl) {
        if(null == inspectionImageDtl){
            return;
        }
        // While no remark is set and only the slot exists, the first photo supplies the remark and
        // keeps its own remark and category; later photos are overwritten with both.
        if(StringUtils.isEmpty(this.remarks) && this.inspectionImageDtls.size() == 1) {
            // 第一张照片：只取其备注
            this.remarks = inspectionImageDtl.getRemark();
        }
        else {
            inspectionImageDtl.setRemark(this.remarks);
            inspectionImageDtl.setCategoryName(mName);
        }
        this.inspectionImageDtls.add(this.inspectionImageDtls.size() - 1,inspectionImageDtl);
    }

    public void removeInspectionImageDtl(int index) {
        this.inspectionImageDtls.remove(index);
    }

    public List<InspectionImageDtlVo> getData() {
        List<InspectionImageDtlVo> data = new ArrayList<>();
        for(InspectionImageDtlVo inspectionImageDtl:inspectionImageDtls) {
            if(null == inspectionImageDtl)
                continue;
            data.add(inspectionImageDtl);
        }
        return data;
    }

    public List<InspectionImageDtlVo> getInspectionImageDtls() {
        return inspectionImageDtls;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * Entries already stored are updated too, not only later additions.
     */
    public void setRemarks(String remarks) {
        for(InspectionImageDtlVo inspectionImageDtl:this.inspectionImageDtls){
            if(null == inspectionImageDtl)
                continue;
            inspectionImageDtl.setRemark(remarks);
        }
        this.remarks = remarks;
    }
}
