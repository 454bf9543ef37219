/*
 * Bundles, for each of the npvr and rpvr record services, a supported flag, a callback and a
 * service config, which the record factory reads to build and choose services.
 */
package upvr

import npvr.dataservice.DaltevelNpvrRecordDataService
import npvr.dataservice.DaltevelNpvrRecordDataServiceConfig
import app.config.DaltevelRpvrRecordDataServiceConfig
import app.config.ServiceAvailability

data class UpvrRecordFactoryConfig(
        val npvrSupported: Boolean,
        val npvrCallback: DaltevelNpvrRecordDataService,
        val npvrConfig: DaltevelNpvrRecordDataServiceConfig,
        val rpvrSupported: Boolean,
        val rpvrCallback: ServiceAvailability,
        val rpvrConfig: DaltevelRpvrRecordDataServiceConfig)
