/*
 * A plain holder for one event record: start and end times, brand name, code, id and a name, all
 * kept as strings. The five-argument constructor fills every field except name, which only setName
 * fills, and toString prints all six fields.
 */
package ue.ykx.util;

public class MyEvent {
    //    姓名
    String name;
    // 开始时间
    String startTime;
    // 结束时间
    String endTime;

    String brandName;
    String code;
    String id;

    public MyEvent(){}

    /**
     * name stays null after this constructor, so call setName if a name is needed.
     */
    public MyEvent(String startTime,String endTime,String brandName,String code,String id ){
        this.startTime = startTime;
        this.endTime = endTime;
        this.brandName = brandName;
        this.code = code;
        this.id = id;
    }


    public String getBrandName() {
        return brandName;
    }

    public String getCode() {
        return code;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        // Fields that were never set print as the text null, for example name after the
        // five-argument constructor.
        return "MyEvent{" +
                "StartTime='" + startTime + '\'' +
                ", EndTime='" + endTime + '\'' +
                ", brandName='" + brandName + '\'' +
                ", Code='" + code + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
