/*
 * Stores two teams' names and logos plus start, end, leg and channelsID text, all nullable and
 * null by default; times stay unparsed strings.
 */
package com.live.sarhantv.models

data class MatchModel(
    val team_name1: String? = null,
    val team_name2: String? = null,
    val team_logo1: String? = null,
    val team_logo2: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val leg: String? = null,
    val imgLeg: String? = null,
    val channelsID: String? = null,
)
