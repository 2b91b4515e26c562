// Stand-in for the host framework's postal address, filled by the host.
package atg.core.util;

public class Address {

  private String mFirstName;
  private String mMiddleName;
  private String mLastName;
  private String mAddress1;
  private String mPostalCode;

  public String getFirstName() {
    return mFirstName;
  }

  public void setFirstName(String firstName) {
    mFirstName = firstName;
  }

  public String getMiddleName() {
    return mMiddleName;
  }

  public void setMiddleName(String middleName) {
    mMiddleName = middleName;
  }

  public String getLastName() {
    return mLastName;
  }

  public void setLastName(String lastName) {
    mLastName = lastName;
  }

  public String getAddress1() {
    return mAddress1;
  }

  public void setAddress1(String address1) {
    mAddress1 = address1;
  }

  public String getPostalCode() {
    return mPostalCode;
  }

  public void setPostalCode(String postalCode) {
    mPostalCode = postalCode;
  }
}
