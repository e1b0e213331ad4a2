package com.solvolor.library.common.Model.Entity;

/**
 * Setters for a partner organisation's contact and branding data.
 */
public interface iPartner extends iEntity {

	void setOrgId(Integer orgId);

	void setUrl(String url);

	void setTime(Long time);

	void setMaster(boolean master);

	void setTimeOffset(long timeOffset);

	void setAddress(String address);

	void setCity(String city);

	void setPostalCode(String postalCode);

	void setBannerImage(String bannerImage);

	void setInvoiceEmail(String invoiceEmail);

	void setTimeZoneId(Integer timeZoneId);

	void setContactPhone(String contactPhone);

	void setContactEmail(String contactEmail);

	void setContactName(String contactName);

	void setWebSiteUrl(String webSiteUrl);

	void setTemplateName(String templateName);

	void setRecordSourceTypeId(Integer recordSourceTypeId);

}
