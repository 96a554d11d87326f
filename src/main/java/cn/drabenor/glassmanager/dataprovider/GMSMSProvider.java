/*
 * Declares an empty class with no fields or methods.
 */
package cn.drabenor.glassmanager.dataprovider;

public class GMSMSProvider {
}
