/*
 * Supplies a per-installation ID: the value in memory, else the one stored under
 * "Installation.ID", else a new random UUID.
 */
package app.crypto;

import android.content.Context;

import config.SingletonProvider;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallationId {
  private static final Logger logger          = LoggerFactory.getLogger(InstallationId.class);
  private static String       installationId = null;

  public synchronized static String getInstallationId(Context context) {
    // The assignment inside the condition loads the stored value; a new UUID is made and saved
    // only when that is null too.
    if (installationId == null && (installationId = SingletonProvider.getService(context).getString("services.common", "Installation.ID", null)) == null) {
      installationId = UUID.randomUUID().toString();
      SingletonProvider.getService(context).putString("services.common", "Installation.ID", installationId);
    }

    return installationId;
  }
}
