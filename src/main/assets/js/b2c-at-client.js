/* The page side of the client bridge: B2C.call(type, text, data) reaches the client's
   obletec.callBackClient(type, text, json). */
(function (w) {
    w.B2C = {
        call: function (type, text, data) {
            if (w.obletec) {
                w.obletec.callBackClient(type, text || "", JSON.stringify(data || {}));
            }
        }
    };
})(window);
