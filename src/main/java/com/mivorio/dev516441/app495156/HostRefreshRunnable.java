/*
 * Refreshes the host radio's data and then its view, so the view is redrawn from the new data.
 */
package com.mivorio.dev516441.app495156;

final class HostRefreshRunnable implements Runnable {

    private final RefreshHost host;

    HostRefreshRunnable(RefreshHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.radio.refreshData();
        host.radio.refreshView();
    }
}
