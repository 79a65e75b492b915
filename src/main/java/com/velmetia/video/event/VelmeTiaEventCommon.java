/*
 * Counters of successful and failed events per launch, zeroed by VelmeTiaClickAgent whenever it
 * begins a new launch id.
 */
package com.velmetia.video.event;

public class VelmeTiaEventCommon {

    static int EventSuccessCountByLaunch;
    static int EventFailureCountByLaunch;

}
