/*
 * Holds the server's job count, kept as text rather than a number.
 */
package com.dalvinor.automecanica.data.remote.response;

public class AvailableJobsResponse {
    private String jobs_count;

    public String getJobs_count() {
        return jobs_count;
    }
}
