package com.solvolor.library.common.Model.Entity;

/**
 * Every field is boxed, so a log entry may leave any value unset as null rather than zero or
 * false.
 */
public interface iZoneLog extends iEntity {
    void setZoneId(Integer zoneId);

    void setMessage(String message);

    void setSeverity(Short severity);

    void setRecordCount(Integer recordCount);

    void setSource(String source);

    void setAcked(Boolean acked);

    void setEventCode(Integer eventCode);

    void setArchived(Boolean archived);

    void setStatusCode(Short statusCode);

    void setSynced(Boolean synced);

    void setUserId(Integer userId);

    void setDurationSec(Integer durationSec);

    void setPriorityLevel(Short priorityLevel);

    void setRead(Boolean read);

    void setLineNumber(Integer lineNumber);

    void setFlagged(Boolean flagged);

    void setReviewed(Boolean reviewed);

    /**
     * Timestamp held as a Long; the unit is not fixed by this interface.
     */
    void setLoggedAt(Long loggedAt);

    void setCategoryId(Integer categoryId);

    void setDeleted(Boolean deleted);

    void setTransmitted(Boolean transmitted);

    void setRetained(Boolean retained);

    void setRetryCount(Integer retryCount);

    void setDetail(String detail);

    void setChannelId(Integer channelId);

    void setAlarmCount(Integer alarmCount);

    void setPrinted(Boolean printed);

    void setEmailed(Boolean emailed);

    void setSiteId(Integer siteId);

    void setCleared(Boolean cleared);

    void setErrorCode(Short errorCode);

    void setBatchId(Integer batchId);

    void setSessionId(Integer sessionId);

    void setFlags(Short flags);
}
