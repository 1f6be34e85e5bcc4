(function(){var p=window.pressGoBack;if(typeof p==="function"){p();}else if(window.obletec){window.obletec.callBackClient("goBack","",JSON.stringify({close:"true"}));}})();
