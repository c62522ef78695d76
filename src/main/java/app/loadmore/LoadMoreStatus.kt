/*
 * The four load-more states that LoadMoreDelegate passes to LoadMoreView.convert on each bind.
 */
package app.loadmore

enum class LoadMoreStatus{
    Complete,
    Loading,
    Fail,
    End
}
