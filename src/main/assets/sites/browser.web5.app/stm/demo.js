// ==UserScript==
// @name         New script
// @namespace    https://browser.web5.app/
// @version      0.1
// @description  A new user script
// @match        *://*/*
// @grant        none
// ==/UserScript==

(function() {
    'use strict';
})();
