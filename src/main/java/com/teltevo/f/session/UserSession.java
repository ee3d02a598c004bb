package com.teltevo.f.session;

import com.teltevo.config.SampleEnums.ApplicationType;

import java.util.Locale;

/**
 * User session provide to get user information
 */
public class UserSession {
    // PUBLIC MEMEBRS
    public long m_nLoginID = -1;				// Login ID
    public int m_nCustomerId = -1; 				// Session customer id
    public String m_tCustomerName ="no one";	// Customer name
    public String m_tUserName ="no one";		// User name
    public String m_tEmail ="no one";			// Mail
    public boolean m_bIsAdmin = false; 			// is Admin user or not
    public boolean m_bIsAqs = false; 			// is AQS user or not
    public boolean m_bIsActivate = false;
    public long m_nTimeOfLogin = System.currentTimeMillis();
    public long m_nTimeOfUpdate = System.currentTimeMillis();
    public String m_tCountry = "";
    public long m_nRegistrationDate = -1;
    public long m_nActivationDate = -1;
    public long m_nCustomerActivationDate = -1;
    public int m_nUserID = -1;
    public boolean m_bIsSuperUser = false;
    public boolean m_bIsActive = false;
    public ApplicationType m_eApplicationType;
    public String m_tConcatenatedCustomersDistributor;

    @Override
    public String toString() {
        String out = super.toString();
        try {
            out = String.format(Locale.getDefault(), "Customer: %s, User: %s", this.m_tCustomerName, this.m_tUserName);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return out;
    }
}
