package in.syvovo.doctorcphlebotomists;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "in.syvovo.doctorcphlebotomists";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 171;
  public static final String VERSION_NAME = "5.3.3";
}
