package channelsmodel

/**
 * Body of the POST daltevel-service-plan/public/v1/tvconfig request. Nothing in the app sends it
 * yet, so it carries no field.
 */
class TvConfigRequestIxreVo
