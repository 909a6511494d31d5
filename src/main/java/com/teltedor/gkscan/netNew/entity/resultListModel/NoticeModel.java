/*
 * Shape of the notice reply, which BasicSubscribe.getNotice requests with the old and the current
 * version names: envelope status and msg from NetBaseModel, then a result with a state and an
 * optional NoticeData holding a title and content.
 */
package com.teltedor.gkscan.netNew.entity.resultListModel;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;
import com.teltedor.gkscan.netNew.entity.base.NetBaseModel;

/**
 * Reply of the notice request; data is null when there is nothing to show.
 */
public class NoticeModel extends NetBaseModel {

    /**
     * A caller reaching the notice text must check both this and result.getData() for null.
     */
    private NoticeEntity result;

    public NoticeEntity getResult() {
        return result;
    }

    public void setResult(NoticeEntity result) {
        this.result = result;
    }

    public static class NoticeEntity extends NetBaseEntity {

        private int state;
        private NoticeData data;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public NoticeData getData() {
            return data;
        }

        public void setData(NoticeData data) {
            this.data = data;
        }
    }

    /**
     * Kept apart from NoticeEntity, so the title and content sit one level further down, under
     * result.data.
     */
    public static class NoticeData extends NetBaseEntity {

        private String noticeTitle;
        private String noticeContent;

        public String getNoticeTitle() {
            return noticeTitle;
        }

        public void setNoticeTitle(String noticeTitle) {
            this.noticeTitle = noticeTitle;
        }

        public String getNoticeContent() {
            return noticeContent;
        }

        public void setNoticeContent(String noticeContent) {
            this.noticeContent = noticeContent;
        }
    }
}
