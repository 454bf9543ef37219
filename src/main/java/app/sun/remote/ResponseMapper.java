/*
 * Converts parsed service responses into the result, status, setting and identity objects used by
 * the remote tasks and the database. Every method is static and keeps no state. The WsResult
 * builders tag init, update and report results with 0, 1 and 2 alongside the server timestamp, the
 * same 1 and 2 that UpdateAppTask and ReportUsageTask use on their failure paths. Nested lists are
 * flattened and null lists skipped, so a missing section gives an empty array rather than null.
 */
package app.sun.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrera.android.services.common.api.data.Identity;
import com.dalrera.android.services.common.api.data.Status;
import com.dalrera.android.services.core.internal.data.Identities;
import com.dalrera.android.services.core.internal.data.Polls;
import com.dalrera.android.services.core.internal.data.ServerResponse;
import com.dalrera.android.services.core.internal.data.WsIdentity;
import com.dalrera.android.services.core.internal.data.WsInitApp;
import com.dalrera.android.services.core.internal.data.WsResult;
import com.dalrera.android.services.core.internal.data.db.DbIdentity;
import com.dalrera.android.services.core.internal.data.init.Action;
import com.dalrera.android.services.core.internal.data.init.Configuration;
import com.dalrera.android.services.core.internal.data.init.Content;
import com.dalrera.android.services.core.internal.data.init.InitAppResponse;
import com.dalrera.android.services.core.internal.data.init.PollsIxreVo;
import com.dalrera.android.services.core.internal.data.report.ReportUsageResponse;
import com.dalrera.android.services.core.internal.data.update.UpdateAppResponse;

import app.model.SettingEntry2;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Map service responses to entities
 */
public class ResponseMapper {
    private static final Logger log = LoggerFactory.getLogger(ResponseMapper.class);

    @NonNull
    protected static WsInitApp.Response mapInitAppResponse(@NonNull InitAppResponse response) {
        // Only the timestamp and, when present, the polls are mapped; without polls the polls
        // field is left unassigned.
        WsInitApp.Response mappedResponse = new WsInitApp.Response();
        mappedResponse.serverResponse = new ServerResponse(response.getTs());
        PollsIxreVo wsPolls = response.getPolls();
        if (wsPolls != null) {
            mappedResponse.polls = new Polls(wsPolls.getNps(), wsPolls.getRedirectToStore());
        }
        return mappedResponse;
    }

    @NonNull
    public static DbIdentity[] toDbIdentities(@NonNull Identity[] identities) {
        int length = identities.length;
        // Output keeps the input order and length; an empty input gives an empty array.
        DbIdentity[] dbIdentities = new DbIdentity[length];
        for (int i = 0; i < length; i++) {
            dbIdentities[i] = new DbIdentity(identities[i]);
        }
        return dbIdentities;
    }

    @Nullable
    protected static Status getStatus(@NonNull InitAppResponse response) {

        WsInitApp.Response mappedResponse = new WsInitApp.Response();
        mappedResponse.serverResponse = new ServerResponse(response.getTs());

        // A missing action gives a null status rather than a default one.
        Action action = response.getAction();
        if (action != null) {
            // Unknown or null action codes keep 0; for example "MUST_UPGRADE" gives 3 and
            // "SHOULD_WORK" gives 1.
            int status = 0;
            String code = action.getAction();
            if (code != null) {
                switch (code) {
                    case "SHOULD_WORK":
                        status = 1;
                        break;
                    case "SHOULD_UPGRADE":
                        status = 2;
                        break;
                    case "MUST_UPGRADE":
                        status = 3;
                        break;
                    case "NOT_COMPATIBLE":
                        status = 4;
                        break;
                }
            }
            // Message, download URL and count are passed through from the action unchanged.
            return new com.dalrera.android.services.common.api.data.Status(
                    status,
                    action.getMessage(),
                    action.getDownloadUrl(),
                    action.getCount()
            );
        }
        return null;
    }

    @NonNull
    protected static WsResult toInitResult(@NonNull InitAppResponse response) {
        return new WsResult.Builder(0, true)
                .withServerTs(response.getTs())
                .build();
    }

    @NonNull
    protected static WsResult toReportUsageResult(@NonNull ReportUsageResponse response) {
        return new WsResult.Builder(2, true)
                .withServerTs(response.getTs())
                .build();
    }

    @NonNull
    protected static WsResult toUpdateAppResult(@NonNull UpdateAppResponse response) {
        return new WsResult.Builder(1, true)
                .withServerTs(response.getTs())
                .build();
    }

    @NonNull
    protected static SettingEntry2[] toContentEntries(@NonNull InitAppResponse response) {
        // Flattens configurations into one entry per content item: configuration "a" holding k1=v1
        // and k2=v2 yields ("a", "k1", "v1") and ("a", "k2", "v2").
        ArrayList<SettingEntry2> dbEntries = new ArrayList<>();
        List<Configuration> configurations = response.getConfigurations();
        if (configurations != null) {
            for (Configuration configuration : configurations) {
                String configName = configuration.getName();
                List<Content> contents = configuration.getContent();
                if (contents != null) {
                    for (Content content : contents) {
                        String contentKey = content.getKey();
                        // Contents without a key are dropped, while a null value or null
                        // configuration name is kept as it is.
                        if (contentKey != null) {
                            dbEntries.add(
                                new SettingEntry2(
                                    configName,
                                    contentKey,
                                    content.getValue()
                                )
                            );
                        }
                    }
                }
            }
        }
        // Passing a zero-length array lets toArray allocate an array of the right size.
        return dbEntries.toArray(new SettingEntry2[0]);
    }

    @NonNull
    protected static DbIdentity[] toIdentities(@NonNull UpdateAppResponse response) {
        // Only network identities are read; a missing Identities object or list gives an empty
        // array.
        ArrayList<DbIdentity> dbIdentities = new ArrayList<>();
        Identities identities = response.getIdentities();
        if (identities != null) {
            List<WsIdentity> networkIdentities = identities.getNetworkIdentities();
            if (networkIdentities != null) {
                for (WsIdentity identity : networkIdentities) {
                    // Each identity is built with 0 and true as fixed arguments; UpdateAppTask
                    // inserts this array right after deleting the identities of category 0.
                    dbIdentities.add(
                            new DbIdentity(
                                    0,
                                    identity.getIdentityType(),
                                    identity.getValue(),
                                    true,
                                    identity.getUserProfile()
                            )

                    );
                }
            }
        }
        return dbIdentities.toArray(new DbIdentity[0]);
    }
}
