// Injected into every page once it has loaded far enough (WebFragment).
// Pages and the app's menu actions call the native bridge as BSL.<method>(...);
// "local_telvolio_obj" is the Bridge added by LocalBrowser/X5Browser.setBridge.
(function () {
    if (window.local_telvolio_obj && !window.BSL) {
        window.BSL = window.local_telvolio_obj;
    }
})();
