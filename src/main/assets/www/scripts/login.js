// Posts "H:M:S" to /validate; the server answers "true" or "false".
function login() {
    var time = document.getElementById('hour').value + ':' + document.getElementById('minute').value + ':' +
        document.getElementById('second').value;
    var xhr = new XMLHttpRequest();
    xhr.open('POST', '/validate', true);
    xhr.onload = function () {
        if (xhr.responseText == 'true') {
            window.location = '/';
        } else {
            document.getElementById('message').textContent = 'Wrong time';
        }
    };
    xhr.send(time);
    return false;
}
