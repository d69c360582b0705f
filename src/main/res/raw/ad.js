// Run by WebActivity when a page has loaded. Links and buttons that name an app in data-pkg
// open it through partyMethod when it is installed (isInstall: 1 yes, 2 no); otherwise the tap
// goes on as usual, so a download link reaches the download listener. Returns the count wired.
(function () {
    if (typeof partyMethod === 'undefined') {
        return 0;
    }
    var nodes = document.querySelectorAll('[data-pkg]');
    var wired = 0;
    for (var i = 0; i < nodes.length; i++) {
        var node = nodes[i];
        if (node.getAttribute('data-pkg-wired')) {
            continue;
        }
        node.setAttribute('data-pkg-wired', '1');
        node.addEventListener('click', function (e) {
            var pkg = this.getAttribute('data-pkg');
            if (partyMethod.isInstall(pkg) === 1) {
                e.preventDefault();
                partyMethod.openApp(pkg);
            }
        });
        wired++;
    }
    return wired;
})();
