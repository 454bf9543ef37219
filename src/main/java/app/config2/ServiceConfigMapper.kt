/*
 * Converts transport DTOs into the rule model used for access checks, keeping list order; each
 * rule's type becomes operator and its generation becomes types.
 */
package app.config2

import app.access2.ServiceConfigDto
import app.access2.ServiceRuleDto
import app.config3.OperatorConfig
import app.config3.ServiceConfig

internal fun ServiceRuleDto.toServiceRule(): OperatorConfig {
    return OperatorConfig(
        operator = type,
        types = generation
    )
}

internal fun ServiceConfigDto.toServiceConfig(): ServiceConfig {
    return ServiceConfig(
        authorized = config.authorized.map { it.toServiceRule() },
        blocked = config.blocked.map { it.toServiceRule() }
    )
}
