/*
 * Declares how the host saves and loads templates and data, and shuts down.
 */
package General;

public interface ApplicationInterface {
    public void saveTemplates(String data);
    public String loadAllData();
    public String loadTemplates();
    public void terminate(boolean saveState);
}
